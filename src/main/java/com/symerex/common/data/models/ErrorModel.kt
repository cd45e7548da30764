/*
 * Models an error reply that Gson can read from camel-case or capitalised JSON keys, and builds
 * fallback errors in code. As a Response, it gets the default JSON conversion and Java
 * serialization.
 */
package com.symerex.common.data.models

import com.google.gson.annotations.SerializedName

/** The name every caller imports. */
typealias Error = ErrorModel

class ErrorModel(
    @SerializedName(
        value = "action",
        alternate = ["Action"]
    ) var action: ErrorAction? = ErrorAction.UnExpected,
    @SerializedName(
        value = "errorCode",
        alternate = ["ErrorCode"]
    ) var code: String = "0",
    @SerializedName(
        value = "errorMessage",
        alternate = ["ErrorMessage"]
    ) var message: String,
    @SerializedName("Exception")
    var exception: String? = null
) : Response {

    companion object {

        fun createErrorFromString(
            code: String? = null,
            message: String? = null,
            action: ErrorAction = ErrorAction.UnExpected
        ): ErrorModel {
            // A null code or message falls back to "10001" and a fixed message, and the exception
            // field stays null.
            return ErrorModel(
                action = action,
                code = code ?: "10001",
                message = message
                    ?: "Şu anda işleminiz gerçekleştirilemiyor."
            )
        }
    }
}
