/*
 * The cancel button of the low-balance payment dialog: it closes the dialog and sends nothing.
 */
package com.symerex.passobank.Feature.Qr.view

import android.content.DialogInterface

internal object QrApproveTransactionLowBalancePayCancel:DialogInterface.OnClickListener{
    override fun onClick(dialog:DialogInterface,which:Int){
        dialog.dismiss()
    }
}
