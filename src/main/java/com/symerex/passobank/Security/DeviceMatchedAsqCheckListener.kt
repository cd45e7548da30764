/*
 * Turns a security-question result into the gate's Boolean: success passes true on, and a failure
 * goes to rejectWithError with the message and callback.
 */
package com.symerex.passobank.Security

import com.symerex.passobank.PassoBank

internal class DeviceMatchedAsqCheckListener(
    val callback: (Boolean) -> Unit,
    val context: PassoBank.PassoContext
) : (Boolean, String) -> Unit
{
    override fun invoke(success: Boolean, message: String)
    {
        if (success)
        {
            callback(true)
        }
        else
        {
            SecurityProvider.rejectWithError(context.context!!, message, callback)
        }
    }
}
