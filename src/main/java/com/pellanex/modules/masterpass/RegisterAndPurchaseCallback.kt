/*
 * Settles the promise for a register-and-purchase call, with two recovery paths before rejecting.
 * On the first attempt, a malformed-host failure makes the manager switch to its alternate slash
 * variant; if the switch happens, the whole request reruns through the module with every original
 * argument. A decode failure whose raw body still holds a token resolves a partial map instead of
 * rejecting. Any other failure goes to the shared rejection helper.
 */
package com.pellanex.modules.masterpass

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.WritableMap
import com.mirovia.turkiye.listener.InitRegisterAndPurchaseListener
import com.mirovia.turkiye.models.general.MPResponse
import com.mirovia.turkiye.models.payment.RegisterAndPurchaseResponse
import com.mirovia.turkiye.response.ServiceError

class RegisterAndPurchaseCallback(
    private val promise: Promise,
    private val retriedMalformedHost: Boolean,
    private val module: MasterPassModule,
    private val paymentType: String,
    private val authenticationMethod: String,
    private val secure3DModel: String,
    private val currencyCode: String,
    private val cardNo: String,
    private val cvv: String,
    private val expiryDate: String,
    private val cardHolder: String,
    private val termsAccepted: Boolean,
    private val jToken: String,
    private val cardAlias: String,
    private val userId: String,
    private val rrn: String,
    private val amount: String,
    private val orderNo: String,
    private val accountKey: String,
    private val accountKeyType: String,
    private val installmentCount: Int,
    private val acquirerIcaNumber: String,
    private val isMsisdnValidatedByMerchant: Boolean
) : InitRegisterAndPurchaseListener {
    override fun onSuccess(mpResponse: MPResponse<RegisterAndPurchaseResponse>) {
        // Uses the same key set as the recovery map in onFailed, so callers see one shape either
        // way.
        val map: WritableMap = Arguments.createMap()
        map.putString("responseCode", mpResponse.result?.responseCode)
        map.putString("description", mpResponse.result?.description)
        map.putString("token", mpResponse.result?.token)
        map.putString("cardId", mpResponse.result?.cardId)
        map.putString("retrievalReferenceNumber", mpResponse.result?.retrievalReferenceNumber)
        map.putString("maskedNumber", mpResponse.result?.maskedNumber)
        map.putString("terminalGroupId", mpResponse.result?.terminalGroupId)
        map.putString("currencyCode", mpResponse.result?.currencyCode)
        map.putString("url3d", mpResponse.result?.url3d)
        map.putString("url3dSuccess", mpResponse.result?.url3dSuccess)
        map.putString("url3dFail", mpResponse.result?.url3dFail)
        promise.resolve(map)
    }

    override fun onFailed(serviceError: ServiceError) {
        if (!retriedMalformedHost && module.isMalformedHostError(serviceError)) {
            // The rerun happens only if the manager reports that it actually switched variants;
            // otherwise the error continues to the checks below.
            val switched = MasterPassManager.reInitializeWithAlternateSlashVariant()
            if (switched) {
                // Passes the same promise, so the rerun settles the caller's original request; the
                // trailing true keeps the rerun from retrying again.
                MasterPassModule.registerAndPurchaseExecute(
                    module, paymentType, authenticationMethod, secure3DModel, currencyCode,
                    promise, cardNo, cvv, expiryDate, cardHolder, termsAccepted, jToken,
                    cardAlias, userId, rrn, amount, orderNo, accountKey, accountKeyType,
                    installmentCount, acquirerIcaNumber, isMsisdnValidatedByMerchant, true
                )
                return
            }
        }
        // A decode failure may still leave a usable token in the raw body that the module reads
        // back for this operation.
        if (serviceError.responseCode?.name == "ResponseDecodeFailure") {
            val raw = module.readSdkRawBody("registerAndPurchase")
            val recoveredToken = module.extractTokenFromRaw(raw)
            if (!recoveredToken.isNullOrBlank()) {
                val rawCode = module.extractResponseCodeFromRaw(raw)
                // The code parsed from the raw body is preferred; only when none is found is one
                // inferred from the error and the body.
                val effectiveResponseCode = rawCode ?: module.inferVerifyResponseCode(serviceError, raw)
                val map: WritableMap = Arguments.createMap()
                map.putString("responseCode", effectiveResponseCode)
                map.putString("description", serviceError.responseDesc ?: "ResponseDecodeFailure")
                map.putString("token", recoveredToken)
                // Fields the raw body does not supply are set to null explicitly, so the map keeps
                // the same keys as a normal success.
                map.putString("cardId", null)
                map.putString("retrievalReferenceNumber", null)
                map.putString("maskedNumber", null)
                map.putString("terminalGroupId", null)
                map.putString("currencyCode", null)
                map.putString("url3d", null)
                map.putString("url3dSuccess", null)
                map.putString("url3dFail", null)
                promise.resolve(map)
                return
            }
        }
        module.rejectWithServiceError(promise, "registerAndPurchase", serviceError)
    }
}
