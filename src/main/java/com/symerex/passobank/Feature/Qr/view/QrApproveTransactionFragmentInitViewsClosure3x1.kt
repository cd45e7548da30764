package com.symerex.passobank.Feature.Qr.view

internal class QrApproveTransactionFragmentInitViewsClosure3x1(private val owner:QrApproveTransactionFragmentInitViewsClosure3):()->Unit{
    override fun invoke(){
        owner.fragment.activity?.finish()
    }
}
