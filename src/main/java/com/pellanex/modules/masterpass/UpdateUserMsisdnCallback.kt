/*
 * Settles a React Native promise for a Masterpass phone-number update. Success resolves a map of
 * four general account fields, and failure goes to the module's shared rejection helper labelled
 * "updateUserMsisdn".
 */
package com.pellanex.modules.masterpass

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.WritableMap
import com.mirovia.turkiye.listener.UpdateUserMsisdnListener
import com.mirovia.turkiye.models.account.GeneralAccountResponse
import com.mirovia.turkiye.models.general.MPResponse
import com.mirovia.turkiye.response.ServiceError

class UpdateUserMsisdnCallback(
    private val promise: Promise,
    private val module: MasterPassModule
) : UpdateUserMsisdnListener {
    override fun onSuccess(mpResponse: MPResponse<GeneralAccountResponse>) {
        // Every field is read through a safe call, so a null result resolves a map whose four keys
        // are all null rather than throwing.
        val map: WritableMap = Arguments.createMap()
        map.putString("responseCode", mpResponse.result?.responseCode)
        map.putString("description", mpResponse.result?.description)
        map.putString("token", mpResponse.result?.token)
        map.putString("retrievalReferenceNumber", mpResponse.result?.retrievalReferenceNumber)
        promise.resolve(map)
    }

    override fun onFailed(serviceError: ServiceError) {
        module.rejectWithServiceError(promise, "updateUserMsisdn", serviceError)
    }
}
