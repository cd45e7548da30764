/*
 * Receives the end of the loan page: the reply it returned with, an error reply, or a page that
 * could not be run.
 */
package com.mirovia.turkiye.listener

import com.mirovia.turkiye.response.ServiceError
import com.mirovia.turkiye.response.ServiceResponse

interface LoanUrlListener {
    fun onSuccess(serviceResponse: ServiceResponse?)

    fun onServiceError(serviceError: ServiceError?)

    fun onInternalError(message: String?)
}
