/*
 * Receives the reply to removing a card. A check that fails before sending, or an error reply, goes to onFailed.
 */
package com.mirovia.turkiye.listener

import com.mirovia.turkiye.models.general.MPResponse
import com.mirovia.turkiye.models.account.RemoveCardResponse
import com.mirovia.turkiye.response.ServiceError

interface RemoveCardListener {
    fun onSuccess(mpResponse: MPResponse<RemoveCardResponse>)

    fun onFailed(serviceError: ServiceError)
}
