/*
 * Passes a block-removal result and its message, with the user status and the callback, to
 * softOtpActivate, which carries the flow on.
 */
package com.symerex.passobank.Security

import com.symerex.passobank.Feature.Core.Model.AsqUserStatus
import com.symerex.passobank.PassoBank

internal class DeviceNotMatchedRemoveBlockListener(
    val context: PassoBank.PassoContext,
    val data: AsqUserStatus,
    val callback: (Boolean) -> Unit
) : (Boolean, String) -> Unit
{
    override fun invoke(success: Boolean, message: String)
    {
        SecurityProvider.softOtpActivate(context, success, message, data, callback)
    }
}
