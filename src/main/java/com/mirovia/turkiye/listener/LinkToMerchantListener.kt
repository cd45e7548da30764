/*
 * Receives the reply to linking an account to the merchant. A check that fails before sending, or an error reply, goes to onFailed.
 */
package com.mirovia.turkiye.listener

import com.mirovia.turkiye.models.general.MPResponse
import com.mirovia.turkiye.models.account.LinkToMerchantResponse
import com.mirovia.turkiye.response.ServiceError

interface LinkToMerchantListener {
    fun onSuccess(mpResponse: MPResponse<LinkToMerchantResponse>)

    fun onFailed(serviceError: ServiceError)
}
