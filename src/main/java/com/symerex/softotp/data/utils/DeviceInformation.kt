/*
 * Builds a readable device name from the platform's manufacturer and model strings, capitalizing
 * the first letter of the result.
 */
package com.symerex.softotp.data.utils

import android.os.Build

class DeviceInformation {
    companion object {
        /**
         * Null or empty input yields an empty string; only the first character is ever changed.
         */
        private fun capitalize(text: String?): String {
            if (text.isNullOrEmpty()) {
                return ""
            }
            val first = text[0]
            return if (Character.isUpperCase(first)) {
                text
            } else {
                Character.toUpperCase(first).toString() + text.substring(1)
            }
        }

        val deviceName: String
            get() {
                val manufacturer = Build.MANUFACTURER
                val model = Build.MODEL
                // The test is case-sensitive: manufacturer "acme" with model "acme X1" gives "Acme
                // X1", while model "Z2" gives "Acme Z2".
                return if (model.startsWith(manufacturer)) {
                    capitalize(model)
                } else {
                    capitalize(manufacturer) + " " + model
                }
            }
    }
}
