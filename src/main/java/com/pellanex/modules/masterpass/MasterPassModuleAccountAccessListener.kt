/*
 * Turns the SDK's account-access callback into a single JavaScript-facing map of account key,
 * state, link flag, cards and recipient cards, and settles the promise once on each path. Success
 * copies the SDK card lists field by field. Failure either resolves the same map shape with empty
 * lists for the not-found and not-linked cases, or hands off to the module's shared rejection
 * helper. The module is also asked for the raw response body when the SDK could not decode it.
 */
package com.pellanex.modules.masterpass

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.mirovia.turkiye.listener.AccountAccessRequestListener
import com.mirovia.turkiye.models.account.CardResponse
import com.mirovia.turkiye.models.general.MPResponse
import com.mirovia.turkiye.response.ServiceError
import java.util.Locale

/**
 * accountKey is the key the caller asked about; it is echoed back only in the failure maps, since
 * success reports the key returned by the service.
 */
class MasterPassModuleAccountAccessListener(
    private val promise: Promise,
    private val module: MasterPassModule,
    private val accountKey: String
) : AccountAccessRequestListener {

    override fun onSuccess(mpResponse: MPResponse<CardResponse>) {
        val result = mpResponse.result
        val writableArrayCreateArray = Arguments.createArray()
        // A null result or null card list yields an empty cards array rather than a missing key,
        // so JavaScript can always iterate it.
        val cards = result?.cards
        if (cards != null) {
            for (cardModel in cards) {
                val writableMapCreateMap = Arguments.createMap()
                writableMapCreateMap.putString("cardAlias", cardModel.cardAlias)
                writableMapCreateMap.putString("cardState", cardModel.cardState)
                writableMapCreateMap.putString("maskedCardNumber", cardModel.maskedCardNumber)
                writableMapCreateMap.putString("uniqueCardNumber", cardModel.uniqueCardNumber)
                writableMapCreateMap.putString("cardType", cardModel.cardType)
                writableMapCreateMap.putString("productName", cardModel.productName)
                writableMapCreateMap.putString("cardBin", cardModel.cardBin)
                writableMapCreateMap.putString("cardIssuerIcaNumber", cardModel.cardIssuerIcaNumber)
                writableMapCreateMap.putString("cardValidationType", cardModel.cardValidationType)
                writableMapCreateMap.putBoolean("isDefaultCard", cardModel.isDefaultCard)
                writableMapCreateMap.putBoolean("isEightDigit", cardModel.isEightDigit)
                writableMapCreateMap.putBoolean("isCardCreditOrSupportedDebit", cardModel.isCardCreditOrSupportedDebit)
                writableMapCreateMap.putBoolean("isIssuerOtpSupported", cardModel.isIssuerOtpSupported)
                writableMapCreateMap.putString("eftCode", cardModel.eftCode)
                writableMapCreateMap.putBoolean("expireSoon", cardModel.expireSoon)
                writableMapCreateMap.putBoolean("isExpired", cardModel.isExpired)
                writableMapCreateMap.putBoolean("isMasterpassMember", cardModel.isMasterpassMember)
                writableArrayCreateArray.pushMap(writableMapCreateMap)
            }
        }
        // Recipient cards carry only five of the card fields; the state, type and flag fields are
        // not copied for them.
        val writableArrayCreateArray2 = Arguments.createArray()
        val recipientCards = result?.recipientCards
        if (recipientCards != null) {
            for (recipientCard in recipientCards) {
                val writableMapCreateMap2 = Arguments.createMap()
                writableMapCreateMap2.putString("cardAlias", recipientCard.cardAlias)
                writableMapCreateMap2.putString("maskedCardNumber", recipientCard.maskedCardNumber)
                writableMapCreateMap2.putString("uniqueCardNumber", recipientCard.uniqueCardNumber)
                writableMapCreateMap2.putString("cardIssuerIcaNumber", recipientCard.cardIssuerIcaNumber)
                writableMapCreateMap2.putString("productName", recipientCard.productName)
                writableArrayCreateArray2.pushMap(writableMapCreateMap2)
            }
        }
        val writableMapCreateMap3 = Arguments.createMap()
        // This local shadows the constructor's accountKey, so a missing value becomes an empty
        // string instead of the requested key.
        var accountKey = result?.accountKey
        if (accountKey == null) {
            accountKey = ""
        }
        writableMapCreateMap3.putString("accountKey", accountKey)
        var accountState = result?.accountState
        if (accountState == null) {
            accountState = ""
        }
        writableMapCreateMap3.putString("accountState", accountState)
        writableMapCreateMap3.putArray("cards", writableArrayCreateArray)
        // isAccountLinked defaults to false when the result or its account information is absent.
        val accountLinked = result?.accountInformation?.isAccountLinked
        writableMapCreateMap3.putBoolean("isAccountLinked", accountLinked ?: false)
        writableMapCreateMap3.putArray("recipientCards", writableArrayCreateArray2)
        promise.resolve(writableMapCreateMap3)
    }

    /**
     * Each branch below resolves or rejects and then returns, so the order of the checks decides
     * which outcome wins.
     */
    override fun onFailed(serviceError: ServiceError) {
        val exceptionResponse = serviceError.exceptionResponse
        val exceptionCode = exceptionResponse?.code
        // Prefer a non-blank exception code, otherwise fall back to the SDK error name
        val errorCode: String = if (exceptionCode != null && !exceptionCode.isBlank()) {
            exceptionCode
        } else {
            val responseCode = serviceError.responseCode
            responseCode?.name ?: ""
        }
        // An unknown account is reported as a normal result with state NOT_FOUND and empty lists,
        // not as a rejection.
        if (errorCode == "ACCOUNT_NOT_FOUND") {
            val promise = this.promise
            val writableMapCreateMap = Arguments.createMap()
            writableMapCreateMap.putString("accountKey", accountKey)
            writableMapCreateMap.putString("accountState", "NOT_FOUND")
            writableMapCreateMap.putArray("cards", Arguments.createArray())
            writableMapCreateMap.putBoolean("isAccountLinked", false)
            writableMapCreateMap.putArray("recipientCards", Arguments.createArray())
            promise.resolve(writableMapCreateMap)
            return
        }
        // Not being linked to the merchant is also a resolved result, but with an empty state so
        // callers can tell it apart from NOT_FOUND; both report isAccountLinked false.
        if (errorCode == "ACCOUNT_NOT_LINKED_TO_MERCHANT") {
            val promise2 = this.promise
            val writableMapCreateMap2 = Arguments.createMap()
            writableMapCreateMap2.putString("accountKey", accountKey)
            writableMapCreateMap2.putString("accountState", "")
            writableMapCreateMap2.putArray("cards", Arguments.createArray())
            writableMapCreateMap2.putBoolean("isAccountLinked", false)
            writableMapCreateMap2.putArray("recipientCards", Arguments.createArray())
            promise2.resolve(writableMapCreateMap2)
            return
        }
        // This string can arrive either as a non-blank exception code or as the response code's
        // enum name.
        if (errorCode == "ResponseDecodeFailure") {
            // The SDK could not decode the response, so inspect the raw body for a "not linked" hint
            val strReadSdkRawBody = module.readSdkRawBody("accountAccess")
            val responseDesc = serviceError.responseDesc
            // Both sources are joined and lowercased with the root locale, so the match ignores
            // case; for example, a description of "Account Not Linked" becomes "account not
            // linked" and matches the second phrase.
            val stringLowerCase = ((responseDesc ?: "") + " " + (strReadSdkRawBody ?: "")).lowercase(Locale.ROOT)
            if (stringLowerCase.contains("account_not_linked_to_merchant") || stringLowerCase.contains("not linked")) {
                val promise3 = this.promise
                val writableMapCreateMap3 = Arguments.createMap()
                writableMapCreateMap3.putString("accountKey", accountKey)
                writableMapCreateMap3.putString("accountState", "")
                writableMapCreateMap3.putArray("cards", Arguments.createArray())
                writableMapCreateMap3.putBoolean("isAccountLinked", false)
                writableMapCreateMap3.putArray("recipientCards", Arguments.createArray())
                promise3.resolve(writableMapCreateMap3)
                return
            }
            // Any other undecodable response is treated as an unknown account and resolved with
            // state NOT_FOUND.
            val promise4 = this.promise
            val writableMapCreateMap4 = Arguments.createMap()
            writableMapCreateMap4.putString("accountKey", accountKey)
            writableMapCreateMap4.putString("accountState", "NOT_FOUND")
            writableMapCreateMap4.putArray("cards", Arguments.createArray())
            writableMapCreateMap4.putBoolean("isAccountLinked", false)
            writableMapCreateMap4.putArray("recipientCards", Arguments.createArray())
            promise4.resolve(writableMapCreateMap4)
            return
        }
        // All remaining codes are rejected through the module's shared helper, tagged with the
        // operation name accountAccess.
        module.rejectWithServiceError(promise, "accountAccess", serviceError)
    }
}
