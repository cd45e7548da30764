/*
 * Maps authentication kinds to wire strings, with a reverse lookup from string to constant.
 */
package com.mirovia.turkiye.enums

enum class AuthType(val authName: String) {
    NONE("None"),
    OTP("Otp"),
    THREE_D("_3D"),
    RTA("Rta"),
    NO_AUTH("NoAuth");

    companion object {
        val list: List<String?>
            get() = values().map { it.authName }

        /**
         * Exact match on authName: "_3D" returns THREE_D, while unknown or null input returns
         * null, not NONE.
         */
        fun getValueByKey(value: String?): AuthType? {
            return try {
                for (authType in values()) {
                    if (authType.authName == value) {
                        return authType
                    }
                }
                null
            } catch (e: Exception) {
                NONE
            }
        }
    }
}
