/*
 * A failed call: the SDK's error kind with a description and, when the server answered with an
 * error, the server's own code and message.
 */
package com.mirovia.turkiye.response

import com.mirovia.turkiye.enums.MPError

class ServiceError(
    val responseCode: MPError?,
    val responseDesc: String?,
    val exceptionResponse: ExceptionResponse? = null
) {
    class ExceptionResponse(val code: String?, val message: String?)

    override fun toString() = "ServiceError(${responseCode?.name}, $responseDesc, ${exceptionResponse?.code})"
}
