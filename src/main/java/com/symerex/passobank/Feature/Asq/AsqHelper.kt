package com.symerex.passobank.Feature.Asq

import android.app.Activity
import com.symerex.common.data.models.Error
import com.symerex.common.data.utils.GsonProvider
import com.symerex.passobank.Network.Client.Enums.ErrorAction
import com.symerex.passobank.PassoBank
import com.symerex.passobank.UI.core.extensions.finishWithoutTriggerPassoBankDelegate
import com.symerex.passobank.UI.core.extensions.hasApiErrorCode
import com.symerex.passobank.UI.utils.DialogUtils

/** What the security-question screens share: judging replies, closing, full logout. */
object AsqHelper {

    const val ASQ_BLOCKED = "Auth.ErrorCode.AsqAuthenticationBlock"

    /** The user has to log in again with the password: the host is told and the SDK closes. */
    fun makeFullLogout() {
        PassoBank.getInstance().delegate?.onAuthenticationFailure(ErrorAction.Login)
        PassoBank.getInstance().exit()
    }

    /**
     * True for a reply without an error. An error's message is shown; when it says the question
     * got blocked, the flow's [callback] gets the code and the screen closes.
     */
    fun isSuccess(activity: Activity, response: String, callback: ((Boolean, String) -> Unit)?): Boolean {
        if (!response.hasApiErrorCode()) return true
        val error = GsonProvider.gson.fromJson(response, Error::class.java)
        DialogUtils.showDialog(activity, error.message) {
            if (error.code == ASQ_BLOCKED) {
                callback?.invoke(false, error.code)
                closeActivity(activity)
            }
        }
        return false
    }

    /** Closes the security-question screen without reporting to the host: the flow goes on. */
    fun closeActivity(activity: Activity?) {
        activity.finishWithoutTriggerPassoBankDelegate()
    }
}
