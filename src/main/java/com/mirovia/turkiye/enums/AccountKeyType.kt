/*
 * Maps the two account key kinds to their wire strings and resolves a string back to its constant.
 */
package com.mirovia.turkiye.enums

enum class AccountKeyType(val accountKey: String) {
    MSISDN("msisdn"),
    USER_ID("UserId");

    companion object {
        val list: List<String?>
            get() = values().map { it.accountKey }

        /**
         * Exact, case-sensitive match on accountKey: "UserId" gives USER_ID, while "userid" or
         * null gives null.
         */
        fun getValueByKey(value: String?): AccountKeyType? {
            return try {
                for (accountKeyType in AccountKeyType.values()) {
                    if (accountKeyType.accountKey == value) {
                        return accountKeyType
                    }
                }
                null
            } catch (e: Exception) {
                MSISDN
            }
        }
    }
}
