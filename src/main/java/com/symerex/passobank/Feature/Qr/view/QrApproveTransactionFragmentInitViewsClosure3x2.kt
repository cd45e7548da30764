package com.symerex.passobank.Feature.Qr.view

import android.content.DialogInterface

internal class QrApproveTransactionFragmentInitViewsClosure3x2(private val owner:QrApproveTransactionFragmentInitViewsClosure3):DialogInterface.OnClickListener{
    override fun onClick(dialog:DialogInterface,which:Int){
        owner.fragment.callQRPaymentRequest()
    }
}
