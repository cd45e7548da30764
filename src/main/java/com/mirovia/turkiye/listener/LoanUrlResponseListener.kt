/*
 * Receives the loan reply with its page URLs. A check that fails before sending, or an error reply, goes to onFailed.
 */
package com.mirovia.turkiye.listener

import com.mirovia.turkiye.models.general.MPResponse
import com.mirovia.turkiye.models.loan.LoanResponse
import com.mirovia.turkiye.response.ServiceError

interface LoanUrlResponseListener {
    fun onSuccess(mpResponse: MPResponse<LoanResponse>)

    fun onFailed(serviceError: ServiceError)
}
