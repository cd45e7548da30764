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
        val writableMapCreateMap = Arguments.createMap()
        writableMapCreateMap.putString("responseCode", mpResponse.result?.responseCode)
        writableMapCreateMap.putString("description", mpResponse.result?.description)
        writableMapCreateMap.putString("token", mpResponse.result?.token)
        writableMapCreateMap.putString("retrievalReferenceNumber", mpResponse.result?.retrievalReferenceNumber)
        writableMapCreateMap.putString("maskedNumber", mpResponse.result?.maskedNumber)
        writableMapCreateMap.putString("terminalGroupId", mpResponse.result?.terminalGroupId)
        writableMapCreateMap.putString("url3d", mpResponse.result?.url3d)
        writableMapCreateMap.putString("url3dSuccess", mpResponse.result?.url3dSuccess)
        writableMapCreateMap.putString("url3dFail", mpResponse.result?.url3dFail)
        promise.resolve(writableMapCreateMap)
    }

    override fun onFailed(serviceError: ServiceError) {
        val responseCode = serviceError.responseCode
        // Only the response code's enum name is checked here, not the exception code.
        if ((responseCode?.name) == "ResponseDecodeFailure") {
            // The SDK could not decode the response; recover the token from the raw body if present
            val strReadSdkRawBody = module.readSdkRawBody("directPayment")
            val strExtractTokenFromRaw = module.extractTokenFromRaw(strReadSdkRawBody)
            // A null or blank token means nothing was salvaged, so control falls through to the
            // rejection below.
            if (strExtractTokenFromRaw != null && !strExtractTokenFromRaw.isBlank()) {
                var strExtractResponseCodeFromRaw = module.extractResponseCodeFromRaw(strReadSdkRawBody)
                // When no response code can be read from the raw body, 5001 is reported instead.
                if (strExtractResponseCodeFromRaw == null) {
                    strExtractResponseCodeFromRaw = "5001"
                }
                // The recovered map holds only responseCode, description and token, unlike the
                // full success map.
                val writableMapCreateMap = Arguments.createMap()
                writableMapCreateMap.putString("responseCode", strExtractResponseCodeFromRaw)
                var responseDesc = serviceError.responseDesc
                // A null description becomes the literal error name ResponseDecodeFailure.
                if (responseDesc == null) {
                    responseDesc = "ResponseDecodeFailure"
                }
                writableMapCreateMap.putString("description", responseDesc)
                writableMapCreateMap.putString("token", strExtractTokenFromRaw)
                promise.resolve(writableMapCreateMap)
                return
            }
        }
        module.rejectWithServiceError(promise, "directPayment", serviceError)
    }
}
