/*
 * Bridges a Masterpass SDK payment result back to a React Native promise. On success, the SDK's
 * payment result is flattened into a string map and the promise resolves with it. On failure, the
 * error goes to the module's shared rejection helper under the operation label "payment". Each
 * instance is bound to one promise, so each call needs its own callback.
 */
package com.pellanex.modules.masterpass

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.WritableMap
import com.mirovia.turkiye.listener.PaymentResponseListener
import com.mirovia.turkiye.models.general.MPResponse
import com.mirovia.turkiye.models.payment.PaymentResponse
import com.mirovia.turkiye.response.ServiceError

class PaymentCallback(
    private val promise: Promise,
    private val module: MasterPassModule
) : PaymentResponseListener {
    override fun onSuccess(mpResponse: MPResponse<PaymentResponse>) {
        // Every field is read through a safe call, so a null result still resolves, with each key
        // present and set to null.
        val map: WritableMap = Arguments.createMap()
        map.putString("responseCode", mpResponse.result?.responseCode)
        map.putString("description", mpResponse.result?.description)
        map.putString("token", mpResponse.result?.token)
        map.putString("retrievalReferenceNumber", mpResponse.result?.retrievalReferenceNumber)
        map.putString("maskedNumber", mpResponse.result?.maskedNumber)
        map.putString("terminalGroupId", mpResponse.result?.terminalGroupId)
        map.putString("url3d", mpResponse.result?.url3d)
        map.putString("url3dSuccess", mpResponse.result?.url3dSuccess)
        map.putString("url3dFail", mpResponse.result?.url3dFail)
        promise.resolve(map)
    }

    override fun onFailed(serviceError: ServiceError) {
        module.rejectWithServiceError(promise, "payment", serviceError)
    }
}
