/*
 * Settles a React Native promise for a Masterpass user-id update. Success resolves a map of four
 * general account fields, and failure goes to the module's shared rejection helper labelled
 * "updateUserId".
 */
package com.pellanex.modules.masterpass

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.WritableMap
import com.mirovia.turkiye.listener.UpdateUserIdListener
import com.mirovia.turkiye.models.account.GeneralAccountResponse
import com.mirovia.turkiye.models.general.MPResponse
import com.mirovia.turkiye.response.ServiceError

class UpdateUserIdCallback(
    private val promise: Promise,
    private val module: MasterPassModule
) : UpdateUserIdListener {
    override fun onSuccess(mpResponse: MPResponse<GeneralAccountResponse>) {
        // A null result still resolves; the four keys are written with null values instead of
        // failing the call.
        val map: WritableMap = Arguments.createMap()
        map.putString("responseCode", mpResponse.result?.responseCode)
        map.putString("description", mpResponse.result?.description)
        map.putString("token", mpResponse.result?.token)
        map.putString("retrievalReferenceNumber", mpResponse.result?.retrievalReferenceNumber)
        promise.resolve(map)
    }

    override fun onFailed(serviceError: ServiceError) {
        module.rejectWithServiceError(promise, "updateUserId", serviceError)
    }
}
