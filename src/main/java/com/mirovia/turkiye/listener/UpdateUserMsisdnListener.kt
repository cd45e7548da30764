/*
 * Receives the reply to changing an account's phone number. A check that fails before sending, or an error reply, goes to onFailed.
 */
package com.mirovia.turkiye.listener

import com.mirovia.turkiye.models.general.MPResponse
import com.mirovia.turkiye.models.account.GeneralAccountResponse
import com.mirovia.turkiye.response.ServiceError

interface UpdateUserMsisdnListener {
    fun onSuccess(mpResponse: MPResponse<GeneralAccountResponse>)

    fun onFailed(serviceError: ServiceError)
}
