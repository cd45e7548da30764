/*
 * The confirm button of the normal payment dialog: it starts the payment through the click
 * handler's fragment.
 */
package com.symerex.passobank.Feature.Qr.view

import android.content.DialogInterface

internal class QrApproveTransactionPayConfirm(private val owner:QrApproveTransactionOkClick):DialogInterface.OnClickListener{
    override fun onClick(dialog:DialogInterface,which:Int){
        owner.fragment.callQRPaymentRequest()
    }
}
