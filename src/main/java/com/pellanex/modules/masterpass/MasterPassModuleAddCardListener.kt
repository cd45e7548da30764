/*
 * Adapts the SDK add-card callbacks to a React Native promise. Success resolves a map of the
 * response code, description, token, retrieval reference and the three 3-D Secure URLs, and
 * failure is passed to the module's shared rejection helper under the name addCard.
 */
package com.pellanex.modules.masterpass

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.mirovia.turkiye.listener.AddCardListener
import com.mirovia.turkiye.models.account.GeneralAccountResponseWith3D
import com.mirovia.turkiye.models.general.MPResponse
import com.mirovia.turkiye.response.ServiceError

class MasterPassModuleAddCardListener(
    private val promise: Promise,
    private val module: MasterPassModule
) : AddCardListener {

    /**
     * Every key is written even when result is null, which gives JavaScript a fixed map shape.
     */
    override fun onSuccess(mpResponse: MPResponse<GeneralAccountResponseWith3D>) {
        val map = Arguments.createMap()
        map.putString("responseCode", mpResponse.result?.responseCode)
        map.putString("description", mpResponse.result?.description)
        map.putString("token", mpResponse.result?.token)
        map.putString("retrievalReferenceNumber", mpResponse.result?.retrievalReferenceNumber)
        map.putString("url3d", mpResponse.result?.url3d)
        map.putString("url3dSuccess", mpResponse.result?.url3dSuccess)
        map.putString("url3dFail", mpResponse.result?.url3dFail)
        promise.resolve(map)
    }

    override fun onFailed(serviceError: ServiceError) {
        module.rejectWithServiceError(promise, "addCard", serviceError)
    }
}
