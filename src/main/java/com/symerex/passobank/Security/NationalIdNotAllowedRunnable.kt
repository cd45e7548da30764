/*
 * Shows the not-allowed message and reports false when the dialog's action runs. With no Android
 * context nothing is shown, and the callback is never called.
 */
package com.symerex.passobank.Security

import com.symerex.passobank.PassoBank
import com.symerex.passobank.R
import com.symerex.passobank.UI.utils.DialogUtils

internal class NationalIdNotAllowedRunnable(val context: PassoBank.PassoContext, val callback: (Boolean) -> Unit) : Runnable
{
    override fun run()
    {
        if (context.context != null)
            DialogUtils.showDialog(context.context, context.context?.getString(R.string.error_banking_not_allowed_passport)) { callback(false) }
    }
}
