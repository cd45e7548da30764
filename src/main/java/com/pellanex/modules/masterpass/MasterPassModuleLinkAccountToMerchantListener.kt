/*
 * Settles a React Native promise from the SDK's link-to-merchant callbacks, resolving card issuer
 * and masked number details on success. Unlike the other listeners, it holds no module reference
 * and builds its own rejection from the service error.
 */
package com.pellanex.modules.masterpass

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.mirovia.turkiye.listener.LinkToMerchantListener
import com.mirovia.turkiye.models.account.LinkToMerchantResponse
import com.mirovia.turkiye.models.general.MPResponse
import com.mirovia.turkiye.response.ServiceError

class MasterPassModuleLinkAccountToMerchantListener(
    private val promise: Promise
) : LinkToMerchantListener {

    override fun onSuccess(mpResponse: MPResponse<LinkToMerchantResponse>) {
        val map = Arguments.createMap()
        map.putString("responseCode", mpResponse.result?.responseCode)
        map.putString("description", mpResponse.result?.description)
        map.putString("token", mpResponse.result?.token)
        map.putString("retrievalReferenceNumber", mpResponse.result?.retrievalReferenceNumber)
        map.putString("cardIssuerName", mpResponse.result?.cardIssuerName)
        map.putString("maskedPan", mpResponse.result?.maskedPan)
        promise.resolve(map)
    }

    override fun onFailed(serviceError: ServiceError) {
        val exceptionResponse = serviceError.exceptionResponse
        val exceptionResponseCode = exceptionResponse?.code
        // Prefer a non-blank exception code, otherwise fall back to the SDK error name
        val code: String = if (exceptionResponseCode != null && !exceptionResponseCode.isBlank()) {
            exceptionResponseCode
        } else {
            val responseCode = serviceError.responseCode
            responseCode?.name ?: ""
        }
        val exceptionResponseMessage = serviceError.exceptionResponse?.message
        // A non-blank exception message takes priority over responseDesc as the rejection message.
        if (exceptionResponseMessage != null && !exceptionResponseMessage.isBlank()) {
            // An empty code falls back to MASTERPASS_ERROR; for example, a blank exception code
            // with a null response code gives code "" and so rejects with MASTERPASS_ERROR.
            val rejectCode = if (code.isEmpty()) "MASTERPASS_ERROR" else code
            promise.reject(rejectCode, exceptionResponseMessage, null as Throwable?)
            return
        }
        var responseDesc = serviceError.responseDesc
        // A missing description is replaced with a fixed Turkish user-facing message.
        if (responseDesc == null) {
            responseDesc = "Bir hata oluştu, lütfen tekrar deneyiniz."
        }
        val rejectCode = if (code.isEmpty()) "MASTERPASS_ERROR" else code
        // No Throwable is attached, so the rejection carries only the code and message.
        promise.reject(rejectCode, responseDesc, null as Throwable?)
    }
}
