/*
 * Gates sensitive actions behind device and identity checks, then routes the user into soft OTP
 * activation or one of the ASQ screens. securityCheck is the entry point: for QR, Epin and card
 * actions it blocks rooted devices, validates the national ID and asks the server for user status,
 * while every other action passes at once. The ASQ functions set context.actionType, store a
 * one-shot callback on PassoBank and hand the context to safeStarter, so safeStarter must be
 * assigned before they run. deviceMatchedFlow and deviceNotMatchedFlow choose the next step from
 * the server's AsqUserStatus, and results reach callers only through callbacks, often after a
 * dialog or reply.
 */
package com.symerex.passobank.Security

import android.content.Context
import android.os.Handler
import com.symerex.common.CommonManager
import com.symerex.passobank.Feature.Core.Enums.ActionType
import com.symerex.passobank.Feature.Core.Model.AsqStatus
import com.symerex.passobank.Feature.Core.Model.AsqUserStatus
import com.symerex.passobank.Feature.Core.Utils.IDValidator
import com.symerex.passobank.Feature.Core.Utils.RootChecker
import com.symerex.passobank.Feature.SoftOtp.SoftOtpProvider
import com.symerex.passobank.Network.Utils.SharedPrefHelper
import com.symerex.passobank.PassoBank
import com.symerex.passobank.PassoBank.PassoContext
import com.symerex.passobank.R
import com.symerex.passobank.UI.components.ABProgress
import com.symerex.passobank.UI.utils.DialogUtils
import com.symerex.softotp.SoftOtpManager

class SecurityProvider {

    companion object {

        /**
         * Shared static flag read by deviceNotMatchedFlow; when true, an unmatched device goes
         * straight to the full-login dialog before any other check.
         */
        var lastLoginIsHalfLogin: Boolean = false

        /**
         * Launcher for the ASQ screens; while null, asqCollect, asqConfirm and asqRemoveBlock
         * store their PassoBank callback but start nothing, so that callback is never invoked.
         */
        var safeStarter: ((PassoContext) -> Unit)? = null

        fun securityCheck(context: PassoContext, callback:((Boolean)->Unit)) {
            // Only these five action types are checked; for example, any other type calls
            // callback(true) immediately with no dialog or request.
            if (when (context.actionType) {
                    ActionType.ReceiveMoneyWithQR -> true
                    ActionType.SendMoneyWithQR -> true
                    ActionType.Epin -> true
                    ActionType.CardInfo -> true
                    ActionType.CardTransaction -> true
                    else -> false
            }) {

                if (RootChecker.isDeviceRooted()) {
                    DialogUtils.showDialog(context.context, context.context!!.getString(R.string.block_root_message), null, RootedDeviceDialogListener(callback))
                    return
                }

                // The progress indicator is hidden here on an invalid ID, and otherwise passed to
                // UserStatusListener together with the context and callback.
                val progress = ABProgress(context.context!!)
                progress.show()

                if (!IDValidator.isTCKNValid(PassoBank.userNationalId)) {

                    progress.hide()
                    // The no-argument Handler posts to the current thread's Looper, so
                    // NationalIdNotAllowedRunnable runs about 500 ms later on that thread.
                    Handler().postDelayed(NationalIdNotAllowedRunnable(context, callback), 500)

                    return
                }

                val otpDeviceId = SoftOtpManager.otpDeviceId
                // The body is built by concatenation into {"deviceId":"<otpDeviceId>"}; the reply
                // goes to UserStatusListener.
                CommonManager.getNetworking()?.postData("GET_USER_STATUS", "{\"deviceId\":\"" + otpDeviceId + "\"}", UserStatusListener(progress, context, callback))

            } else {

                callback(true)

            }

        }

        internal fun asqCollect(context: PassoContext, callback:(((success:Boolean,message:String)->Unit)?) = null) {

            context.actionType = ActionType.ASQCollect
            // The wrapper clears PassoBank.asqCollectCallBack after forwarding, so each
            // registration delivers at most one result.
            PassoBank.asqCollectCallBack = { success, message ->

                callback?.invoke(success,message)
                PassoBank.asqCollectCallBack = null

            }

            SecurityProvider.safeStarter?.invoke(context)

        }

        internal fun asqConfirm(context: PassoContext, callback:(((success:Boolean,message:String)->Unit)?) = null) {

            context.actionType = ActionType.ASQConfirm
            PassoBank.asqConfirmCallBack = { success, message ->

                callback?.invoke(success,message)
                PassoBank.asqConfirmCallBack = null

            }

            SecurityProvider.safeStarter?.invoke(context)

        }

        fun asqRemoveBlock(context: PassoContext, callback:(((success:Boolean,message:String)->Unit)?) = null) {

            context.actionType = ActionType.ASQDemography
            // On success this chains into asqCollect with the same caller callback, so the caller
            // receives the collect result rather than the remove-block one; asqCollect also
            // overwrites actionType with ASQCollect.
            PassoBank.asqRemoveBlockCallBack = { success, message ->

                if (success) {

                    SecurityProvider.asqCollect(context, callback)

                } else {

                    callback?.invoke(success,message)

                }

                PassoBank.asqRemoveBlockCallBack = null

            }

            SecurityProvider.safeStarter?.invoke(context)

        }

        internal fun deviceMatchedFlow(context: PassoContext, data: AsqUserStatus, callback: ((Boolean) -> Unit)) {

            // A missing original signature rejects with a dialog showing courier_required; the
            // false result comes through RejectWithErrorDialogListener.
            if (!data.hasOriginalSignature) {

                val message = context.context!!.getString(R.string.courier_required)

                rejectWithError(context.context!!, message, callback, true)
                return

            }

            asqCheck(context, data, DeviceMatchedAsqCheckListener(callback, context))

        }

        internal fun deviceNotMatchedFlow(context: PassoContext, data: AsqUserStatus, callback: ((Boolean) -> Unit)) {

            // Checks run in a fixed order: half login, then a device matched after the last
            // password change (which activates soft OTP directly), then an active ASQ (confirm),
            // and finally the remove-block route, which in turn chains into collect.
            if (lastLoginIsHalfLogin) {

                showFullLoginRequiredDialog(context, FullLoginRequiredListener(callback))

                return

            }

            if (data.isDeviceMatchedAfterLastPasswordChange) {

                softOtpActivate(context, true, "", data, callback)
                return

            }

            if (data.asqInfo == AsqStatus.Active) {

                SecurityProvider.asqConfirm(context, DeviceNotMatchedAsqConfirmListener(context, data, callback))

                return

            }

            SecurityProvider.asqRemoveBlock(context, DeviceNotMatchedRemoveBlockListener(context, data, callback))

        }

        /**
         * A rooted device or an invalid national ID reports Closed without any network request.
         */
        fun getAsqStatus(callback: ((AsqStatus)-> Unit)) {

            if (RootChecker.isDeviceRooted()) {

                callback(AsqStatus.Closed)
                return

            }

            if (!IDValidator.isTCKNValid(PassoBank.userNationalId)) {

                callback(AsqStatus.Closed)
                return

            }

            val otpDeviceId = SoftOtpManager.otpDeviceId
            CommonManager.getNetworking()?.postData("GET_USER_STATUS", "{\"deviceId\":\"" + otpDeviceId + "\"}", AsqStatusListener(callback))

        }

        fun changeAsqFlow(context: PassoContext, callback:((Boolean, String) -> Unit)) {

            getAsqStatus(ChangeAsqFlowStatusListener(context, callback))

        }

        private fun showFullLoginRequiredDialog(passoContext: PassoContext, callback: ((Boolean) -> Unit)) {

            DialogUtils.showTwoButtonsDialog(
                passoContext.context,
                passoContext.context!!.getString(R.string.logout_needed_to_continue),
                passoContext.context!!.getString(R.string.end_session),
                passoContext.context!!.getString(R.string.cancel),
                FullLoginEndSessionClickListener(callback),
                FullLoginCancelClickListener(callback)
            )

        }

        internal fun softOtpActivate(context: PassoContext, success: Boolean, message: String, data: AsqUserStatus, callback: ((Boolean) -> Unit)) {

            // With showDialog left at false, a failed step calls callback(false) at once and the
            // message is not shown.
            if (!success) {

                rejectWithError(context.context!!, message, callback)

                return

            }

            // Missing bearer or FCM tokens are sent as empty strings.
            SoftOtpProvider.activateDevice(context.context!!, SharedPrefHelper.getInstance()?.getString("bearerToken") ?: "", SharedPrefHelper.getInstance()?.getString("fcmToken") ?: "", SoftOtpActivateListener(data, context, callback, message))

        }

        private fun asqCheck(context: PassoContext, info: AsqUserStatus, callback:((Boolean, String)->Unit)) {

            // Active reports (true, ""), Closed runs collect, and Blocked runs remove-block, which
            // chains into collect on success; any other status never invokes the callback.
            when(info.asqInfo) {

                AsqStatus.Active -> {

                    callback(true, "")

                }

                AsqStatus.Closed -> {

                    SecurityProvider.asqCollect(context) { isSuccess, message ->

                        callback(isSuccess, message)

                    }

                }

                AsqStatus.Blocked -> {

                    SecurityProvider.asqRemoveBlock(context) { isSuccess, message ->

                        callback(isSuccess, message)

                    }

                }

                else -> {

                }

            }

        }

        /**
         * With showDialog set, the result is delivered by the dialog's listener rather than here.
         */
        internal fun rejectWithError(context: Context, message: String, callback:(Boolean) -> Unit, showDialog: Boolean = false) {

            if (showDialog) {

                DialogUtils.showDialog(context, message, null, RejectWithErrorDialogListener(callback))

            } else {

                callback(false)

            }

        }

    }

}
