/*
 * Keeps the soft OTP device ID, private key, challenge and request ID in the shared preferences
 * store from CommonManager, each under its own name with a "softotp_" prefix added. Anyone can
 * read the values, but only code in the same module can write them.
 */
package com.symerex.softotp.data.utils

import com.symerex.common.CommonManager

class SoftOtpPreferences {

    companion object {

        var otpDeviceId: String?
            get() = getString("SOFT_OTP_DEVICE_ID")
            internal set(value) = this.putString("SOFT_OTP_DEVICE_ID", value)

        var privateKey: String?
            get() = getString("SOFT_OTP_PRIVATE_KEY")
            internal set(value) = this.putString("SOFT_OTP_PRIVATE_KEY", value)

        var challenge: String?
            get() = getString("SOFT_OTP_CHALLENGE")
            internal set(value) = this.putString("SOFT_OTP_CHALLENGE", value)

        var requestId: String?
            get() = getString("SOFT_OTP_REQUEST_ID")
            internal set(value) = this.putString("SOFT_OTP_REQUEST_ID", value)


        private fun putString(key: String, value: String?) {
            CommonManager.preferences.putString("softotp_$key", value)
        }

        private fun getString(key: String): String? {
            return CommonManager.preferences.getString("softotp_$key")
        }

        /**
         * Writes null through each of the four setters in turn; what a null value does to the
         * stored entry depends on the preferences store.
         */
        fun clearData() {
            otpDeviceId = null
            privateKey = null
            challenge = null
            requestId = null
        }
    }
}
