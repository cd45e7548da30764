/*
 * Ends the soft OTP step. On success, true passes on only when the user's original signature is on
 * file; otherwise the courier-required text goes to rejectWithError with the extra true flag. A
 * failure shows the message held from the earlier step. Every branch needs a non-null Android
 * context.
 */
package com.symerex.passobank.Security

import com.symerex.passobank.Feature.Core.Model.AsqUserStatus
import com.symerex.passobank.PassoBank
import com.symerex.passobank.R

internal class SoftOtpActivateListener(val data: AsqUserStatus,
                                                               val context: PassoBank.PassoContext,
                                                               val callback: (Boolean) -> Unit,
                                                               val message: String) : (Boolean) -> Unit
{
    override fun invoke(success: Boolean)
    {
        if (success)
        {
            if (!data.hasOriginalSignature)
            {
                val courierRequired = context.context!!.getString(R.string.courier_required)
                SecurityProvider.rejectWithError(context.context!!, courierRequired, callback, true)
            }
            else
            {
                callback(true)
            }
        }
        else
        {
            SecurityProvider.rejectWithError(context.context!!, message, callback)
        }
    }

}
