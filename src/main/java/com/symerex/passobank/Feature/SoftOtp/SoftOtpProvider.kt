package com.symerex.passobank.Feature.SoftOtp

import android.content.Context
import com.symerex.passobank.UI.SoftOtpResultDialog
import com.symerex.passobank.UI.utils.DialogUtils
import com.symerex.softotp.SoftOtpManager
import com.symerex.softotp.data.enums.ValidationStatus

/** The card SDK's use of the soft OTP SDK: pairing this device and answering validations. */
object SoftOtpProvider {

    /**
     * Pairs this device with the user; a paired device shows SoftOtpResultDialog before [callback]
     * gets true, a failure shows its message and gives false.
     */
    fun activateDevice(context: Context, bearerToken: String, fcmToken: String, callback: (Boolean) -> Unit) {
        SoftOtpManager.activate(context, bearerToken, fcmToken) {
            if (it.response == true) SoftOtpResultDialog(context) { callback(true) }.show()
            else DialogUtils.showDialog(context, it.error?.message) { callback(false) }
        }
    }

    /**
     * Fetches the validation pending for this device and approves it when it is the one started as
     * [requestId]; [callback] gets whether the server took the answer.
     */
    fun getValidation(context: Context, requestId: String, callback: (Boolean) -> Unit) {
        SoftOtpManager.getValidation { validation ->
            if (validation.response?.requestId != requestId) return@getValidation callback(false)
            SoftOtpManager.confirmValidation(context, ValidationStatus.APPROVED) { callback(it.response?.result == true) }
        }
    }
}
