/*
 * Receives the reply to deleting a recurring order. A check that fails before sending, or an error reply, goes to onFailed.
 */
package com.mirovia.turkiye.listener

import com.mirovia.turkiye.models.general.MPResponse
import com.mirovia.turkiye.models.account.RecurringOrderDeleteResponse
import com.mirovia.turkiye.response.ServiceError

interface RecurringOrderDeleteListener {
    fun onSuccess(mpResponse: MPResponse<RecurringOrderDeleteResponse>)

    fun onFailed(serviceError: ServiceError)
}
