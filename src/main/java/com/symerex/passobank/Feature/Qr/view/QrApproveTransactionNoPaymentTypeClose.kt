/*
 * Runs when the missing-payment-type dialog closes and finishes the hosting activity, which ends
 * the flow.
 */
package com.symerex.passobank.Feature.Qr.view

internal class QrApproveTransactionNoPaymentTypeClose(private val owner:QrApproveTransactionOkClick):()->Unit{
    override fun invoke(){
        owner.fragment.activity?.finish()
    }
}
