/*
 * Lists the profile operations with their raw names. fromRawName matches case-sensitively, so
 * "add" or any unknown name returns null.
 */
package com.obsalio

enum class NMProfileOperation(val rawName: String) {
    ADD("ADD"),
    REMOVE("REMOVE"),
    SET("SET"),
    UNSET("UNSET");

    companion object {

        @JvmStatic
        fun fromRawName(rawName: String): NMProfileOperation? {
            for (enumType in values()) {
                if (enumType.rawName == rawName) {
                    return enumType
                }
            }
            return null
        }
    }
}
