/*
 * Receives the end of a 3-D Secure page: a completed validation, a reply that asks for another
 * step (such as an OTP), an error reply, or a page that could not be run.
 */
package com.mirovia.turkiye.listener

import com.mirovia.turkiye.response.ServiceError
import com.mirovia.turkiye.response.ServiceResponse
import com.mirovia.turkiye.results.ValidateTransaction3DResult

interface Transaction3DListener {
    fun onSuccess(validateTransaction3DResult: ValidateTransaction3DResult?)

    fun onServiceResponse(serviceResponse: ServiceResponse?)

    fun onServiceError(serviceError: ServiceError?)

    fun onInternalError(message: String?)
}
