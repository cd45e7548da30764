/*
 * After the confirm step, hands the result, the user status and the callback to softOtpActivate.
 * When the message is the block error code, whatever the success flag, the question is unblocked
 * first and the unblock result is passed instead.
 */
package com.symerex.passobank.Security

import com.symerex.passobank.Feature.Core.Model.AsqUserStatus
import com.symerex.passobank.PassoBank

internal class DeviceNotMatchedAsqConfirmListener(
    val context: PassoBank.PassoContext,
    val data: AsqUserStatus,
    val callback: (Boolean) -> Unit
) : (Boolean, String) -> Unit
{
    override fun invoke(success: Boolean, message: String)
    {
        // A blocked security question has to be unblocked before the soft OTP activation
        if (message == "Auth.ErrorCode.AsqAuthenticationBlock")
        {
            SecurityProvider.asqRemoveBlock(context) { isOk, removeBlockMessage -> SecurityProvider.softOtpActivate(context, isOk, removeBlockMessage, data, callback) }
        }
        else
        {
            SecurityProvider.softOtpActivate(context, success, message, data, callback)
        }
    }
}
