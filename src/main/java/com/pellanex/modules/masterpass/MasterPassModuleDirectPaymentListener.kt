/*
 * Bridges the SDK's direct-payment callbacks to a React Native promise. Success resolves a map of
 * the payment response fields, including the 3-D Secure URLs. On failure, an SDK decode error is
 * salvaged when the module can pull a token out of the raw response body, which turns it into a
 * resolved partial result. Everything else is rejected through the module's shared helper.
 */
package com.pellanex.modules.masterpass

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.mirovia.turkiye.listener.PaymentResponseListener
import com.mirovia.turkiye.models.general.MPResponse
import com.mirovia.turkiye.models.payment.PaymentResponse
import com.mirovia.turkiye.response.ServiceError

class MasterPassModuleDirectPaymentListener(
    private val promise: Promise,
    private val module: MasterPassModule
) : PaymentResponseListener {

    override fun onSuccess(mpResponse: MPResponse<PaymentResponse>) {
        val map = Arguments.createMap()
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
        // Only the response code's enum name is checked here, not the exception code.
        if (serviceError.responseCode?.name == "ResponseDecodeFailure") {
            // The SDK could not decode the response; recover the token from the raw body if present
            val rawBody = module.readSdkRawBody("directPayment")
            val token = module.extractTokenFromRaw(rawBody)
            // A null or blank token means nothing was salvaged, so control falls through to the
            // rejection below.
            if (token != null && !token.isBlank()) {
                var responseCode = module.extractResponseCodeFromRaw(rawBody)
                // When no response code can be read from the raw body, 5001 is reported instead.
                if (responseCode == null) {
                    responseCode = "5001"
                }
                // The recovered map holds only responseCode, description and token, unlike the
                // full success map.
                val map = Arguments.createMap()
                map.putString("responseCode", responseCode)
                var responseDesc = serviceError.responseDesc
                // A null description becomes the literal error name ResponseDecodeFailure.
                if (responseDesc == null) {
                    responseDesc = "ResponseDecodeFailure"
                }
                map.putString("description", responseDesc)
                map.putString("token", token)
                promise.resolve(map)
                return
            }
        }
        module.rejectWithServiceError(promise, "directPayment", serviceError)
    }
}
