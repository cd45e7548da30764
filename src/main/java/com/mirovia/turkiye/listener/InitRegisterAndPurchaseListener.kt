/*
 * Receives the reply to registering a card and paying with it. A check that fails before sending, or an error reply, goes to onFailed.
 */
package com.mirovia.turkiye.listener

import com.mirovia.turkiye.models.general.MPResponse
import com.mirovia.turkiye.models.payment.RegisterAndPurchaseResponse
import com.mirovia.turkiye.response.ServiceError

interface InitRegisterAndPurchaseListener {
    fun onSuccess(mpResponse: MPResponse<RegisterAndPurchaseResponse>)

    fun onFailed(serviceError: ServiceError)
}
