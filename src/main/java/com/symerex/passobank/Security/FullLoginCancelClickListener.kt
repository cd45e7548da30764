/*
 * Cancel button: it dismisses the dialog and reports false; a null dialog throws.
 */
package com.symerex.passobank.Security

import android.content.DialogInterface

internal class FullLoginCancelClickListener(val callback: (Boolean) -> Unit) : DialogInterface.OnClickListener
{
    override fun onClick(dialog: DialogInterface?, which: Int)
    {
        dialog!!.dismiss()
        callback(false)
    }
}
