/*
 * Adapts the SDK add-user-id callbacks to a React Native promise. Success resolves the response
 * code, description, token and retrieval reference number, and failure is rejected through the
 * module's shared helper under the name addUserId.
 */
package com.pellanex.modules.masterpass

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.mirovia.turkiye.listener.AddUserIdListener
import com.mirovia.turkiye.models.account.GeneralAccountResponse
import com.mirovia.turkiye.models.general.MPResponse
import com.mirovia.turkiye.response.ServiceError

class MasterPassModuleAddUserIdListener(
    private val promise: Promise,
    private val module: MasterPassModule
) : AddUserIdListener {

    /**
     * All four keys are written even when result is null, so the resolved map keeps the same
     * shape.
     */
    override fun onSuccess(mpResponse: MPResponse<GeneralAccountResponse>) {
        val map = Arguments.createMap()
        map.putString("responseCode", mpResponse.result?.responseCode)
        map.putString("description", mpResponse.result?.description)
        map.putString("token", mpResponse.result?.token)
        map.putString("retrievalReferenceNumber", mpResponse.result?.retrievalReferenceNumber)
        promise.resolve(map)
    }

    override fun onFailed(serviceError: ServiceError) {
        module.rejectWithServiceError(promise, "addUserId", serviceError)
    }
}
