/*
 * Receives the account lookup: the account, its cards and recipient cards. A check that fails before sending, or an error reply, goes to onFailed.
 */
package com.mirovia.turkiye.listener

import com.mirovia.turkiye.models.general.MPResponse
import com.mirovia.turkiye.models.account.CardResponse
import com.mirovia.turkiye.response.ServiceError

interface AccountAccessRequestListener {
    fun onSuccess(mpResponse: MPResponse<CardResponse>)

    fun onFailed(serviceError: ServiceError)
}
