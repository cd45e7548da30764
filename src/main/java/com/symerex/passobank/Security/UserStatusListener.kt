/*
 * Starts the security gate from a user-status response. It hides the progress, then 500 ms later
 * either shows the server error and reports false when it is closed, or parses an AsqUserStatus
 * and takes the matched-device or unmatched-device flow.
 */
package com.symerex.passobank.Security

import android.os.Handler
import com.symerex.common.data.models.Error
import com.symerex.common.data.utils.GsonProvider
import com.symerex.passobank.Feature.Core.Model.AsqUserStatus
import com.symerex.passobank.PassoBank
import com.symerex.passobank.UI.components.ABProgress
import com.symerex.passobank.UI.core.extensions.hasApiErrorCode
import com.symerex.passobank.UI.utils.DialogUtils

internal class UserStatusListener(
    val progress: ABProgress,
    val context: PassoBank.PassoContext,
    val callback: (Boolean) -> Unit
) : (String) -> Unit
{
    override fun invoke(response: String)
    {
        progress.hide()

        // Handler() binds to the calling thread's Looper, so invoke must run on a Looper thread;
        // the progress is already gone when the delay starts.
        Handler().postDelayed({
            if (response.hasApiErrorCode())
            {
                // The message is read with the common module's Error model, not this SDK's own
                // Error class.
                val error = GsonProvider.gson.fromJson(response, Error::class.java)
                DialogUtils.showDialog(context.context, error.message) { callback(false) }
            }
            else
            {
                val userStatus = GsonProvider.gson.fromJson(response, AsqUserStatus::class.java)

                if (userStatus.isDeviceMatched)
                    SecurityProvider.deviceMatchedFlow(context, userStatus, callback)
                else
                    SecurityProvider.deviceNotMatchedFlow(context, userStatus, callback)
            }
        }, 500)
    }
}
