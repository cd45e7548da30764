/*
 * Reports the result of a Masterpass OTP resend to a React Native promise. Success resolves a map
 * of four general account fields, and failure goes to the module's shared rejection helper
 * labelled "resendOtp".
 */
package com.pellanex.modules.masterpass

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.WritableMap
import com.mirovia.turkiye.listener.ResendOtpListener
import com.mirovia.turkiye.models.account.GeneralAccountResponse
import com.mirovia.turkiye.models.general.MPResponse
import com.mirovia.turkiye.response.ServiceError

class ResendOtpCallback(
    private val promise: Promise,
    private val module: MasterPassModule
) : ResendOtpListener {
    override fun onSuccess(mpResponse: MPResponse<GeneralAccountResponse>) {
        // Every field is read through a safe call, so a null result resolves a map whose four keys
        // are all null.
        val map: WritableMap = Arguments.createMap()
        map.putString("responseCode", mpResponse.result?.responseCode)
        map.putString("description", mpResponse.result?.description)
        map.putString("token", mpResponse.result?.token)
        map.putString("retrievalReferenceNumber", mpResponse.result?.retrievalReferenceNumber)
        promise.resolve(map)
    }

    override fun onFailed(serviceError: ServiceError) {
        module.rejectWithServiceError(promise, "resendOtp", serviceError)
    }
}
