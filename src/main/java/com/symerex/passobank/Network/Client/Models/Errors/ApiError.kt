/*
 * Wraps one Error under the JSON key "Error" and builds the fallback error reported when no server
 * error is readable.
 */
package com.symerex.passobank.Network.Client.Models.Errors

import com.google.gson.annotations.SerializedName
import com.symerex.passobank.Network.Client.Enums.ErrorAction

/** The error body every failed call is rewritten to by the interceptor. */
class ApiError(@SerializedName("Error") val error: Error) {
    companion object {
        const val DEFAULT_MESSAGE = "İşleminiz şuanda gerçekleştirilemiyor."

        /**
         * A null message falls back to DEFAULT_MESSAGE; the other defaults are code "0" and action
         * UnExpected.
         */
        @JvmStatic
        @JvmOverloads
        fun createErrorFromString(
            message: String? = null,
            code: String = "0",
            action: ErrorAction = ErrorAction.UnExpected
        ) = ApiError(Error(action, code, message ?: DEFAULT_MESSAGE))
    }
}
