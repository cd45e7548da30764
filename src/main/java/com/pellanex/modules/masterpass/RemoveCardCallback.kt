/*
 * Resolves a React Native promise with the client id and reference number from a Masterpass card
 * removal. A failure is passed to the module's shared rejection helper labelled "removeCard".
 */
package com.pellanex.modules.masterpass

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.WritableMap
import com.mirovia.turkiye.listener.RemoveCardListener
import com.mirovia.turkiye.models.account.RemoveCardResponse
import com.mirovia.turkiye.models.general.MPResponse
import com.mirovia.turkiye.response.ServiceError

class RemoveCardCallback(
    private val promise: Promise,
    private val module: MasterPassModule
) : RemoveCardListener {
    override fun onSuccess(mpResponse: MPResponse<RemoveCardResponse>) {
        val map: WritableMap = Arguments.createMap()
        // A missing result or client id becomes 0 rather than null, since putInt takes a non-null
        // Int.
        map.putInt("clientId", mpResponse.result?.clientId ?: 0)
        map.putString("refNo", mpResponse.result?.refNo)
        promise.resolve(map)
    }

    override fun onFailed(serviceError: ServiceError) {
        module.rejectWithServiceError(promise, "removeCard", serviceError)
    }
}
