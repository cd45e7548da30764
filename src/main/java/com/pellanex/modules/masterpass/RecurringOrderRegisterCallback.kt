/*
 * Settles a React Native promise for a Masterpass recurring-order registration. Success resolves a
 * map built from the general account response, and failure is passed to the module's shared
 * rejection helper labelled "recurringOrderRegister".
 */
package com.pellanex.modules.masterpass

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.WritableMap
import com.mirovia.turkiye.listener.RecurringOrderListener
import com.mirovia.turkiye.models.account.GeneralAccountResponse
import com.mirovia.turkiye.models.general.MPResponse
import com.mirovia.turkiye.response.ServiceError

class RecurringOrderRegisterCallback(
    private val promise: Promise,
    private val module: MasterPassModule
) : RecurringOrderListener {
    override fun onSuccess(mpResponse: MPResponse<GeneralAccountResponse>) {
        // Only four fields of the general account response are forwarded; a null result yields
        // those four keys all set to null.
        val map: WritableMap = Arguments.createMap()
        map.putString("responseCode", mpResponse.result?.responseCode)
        map.putString("description", mpResponse.result?.description)
        map.putString("token", mpResponse.result?.token)
        map.putString("retrievalReferenceNumber", mpResponse.result?.retrievalReferenceNumber)
        promise.resolve(map)
    }

    override fun onFailed(serviceError: ServiceError) {
        module.rejectWithServiceError(promise, "recurringOrderRegister", serviceError)
    }
}
