/*
 * Receives the OTP verification reply. A check that fails before sending, or an error reply, goes to onFailed.
 */
package com.mirovia.turkiye.listener

import com.mirovia.turkiye.models.general.MPResponse
import com.mirovia.turkiye.models.validateflow.VerifyResponse
import com.mirovia.turkiye.response.ServiceError

interface VerifyListener {
    fun onSuccess(mpResponse: MPResponse<VerifyResponse>)

    fun onFailed(serviceError: ServiceError)
}
