/*
 * Receives the add-card reply; its response code tells whether an OTP or 3-D Secure step follows. A check that fails before sending, or an error reply, goes to onFailed.
 */
package com.mirovia.turkiye.listener

import com.mirovia.turkiye.models.general.MPResponse
import com.mirovia.turkiye.models.account.GeneralAccountResponseWith3D
import com.mirovia.turkiye.response.ServiceError

interface AddCardListener {
    fun onSuccess(mpResponse: MPResponse<GeneralAccountResponseWith3D>)

    fun onFailed(serviceError: ServiceError)
}
