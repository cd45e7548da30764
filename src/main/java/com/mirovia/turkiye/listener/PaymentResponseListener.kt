/*
 * Receives a payment reply (saved card, direct or QR payment). A check that fails before sending, or an error reply, goes to onFailed.
 */
package com.mirovia.turkiye.listener

import com.mirovia.turkiye.models.general.MPResponse
import com.mirovia.turkiye.models.payment.PaymentResponse
import com.mirovia.turkiye.response.ServiceError

interface PaymentResponseListener {
    fun onSuccess(mpResponse: MPResponse<PaymentResponse>)

    fun onFailed(serviceError: ServiceError)
}
