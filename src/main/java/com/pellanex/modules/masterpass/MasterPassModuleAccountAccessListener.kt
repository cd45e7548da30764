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
        val cardArray = Arguments.createArray()
        // A null result or null card list yields an empty cards array rather than a missing key,
        // so JavaScript can always iterate it.
        val cards = result?.cards
        if (cards != null) {
            for (cardModel in cards) {
                val cardMap = Arguments.createMap()
                cardMap.putString("cardAlias", cardModel.cardAlias)
                cardMap.putString("cardState", cardModel.cardState)
                cardMap.putString("maskedCardNumber", cardModel.maskedCardNumber)
                cardMap.putString("uniqueCardNumber", cardModel.uniqueCardNumber)
                cardMap.putString("cardType", cardModel.cardType)
                cardMap.putString("productName", cardModel.productName)
                cardMap.putString("cardBin", cardModel.cardBin)
                cardMap.putString("cardIssuerIcaNumber", cardModel.cardIssuerIcaNumber)
                cardMap.putString("cardValidationType", cardModel.cardValidationType)
                cardMap.putBoolean("isDefaultCard", cardModel.isDefaultCard)
                cardMap.putBoolean("isEightDigit", cardModel.isEightDigit)
                cardMap.putBoolean("isCardCreditOrSupportedDebit", cardModel.isCardCreditOrSupportedDebit)
                cardMap.putBoolean("isIssuerOtpSupported", cardModel.isIssuerOtpSupported)
                cardMap.putString("eftCode", cardModel.eftCode)
                cardMap.putBoolean("expireSoon", cardModel.expireSoon)
                cardMap.putBoolean("isExpired", cardModel.isExpired)
                cardMap.putBoolean("isMasterpassMember", cardModel.isMasterpassMember)
                cardArray.pushMap(cardMap)
            }
        }
        // Recipient cards carry only five of the card fields; the state, type and flag fields are
        // not copied for them.
        val recipientCardArray = Arguments.createArray()
        val recipientCards = result?.recipientCards
        if (recipientCards != null) {
            for (recipientCard in recipientCards) {
                val recipientCardMap = Arguments.createMap()
                recipientCardMap.putString("cardAlias", recipientCard.cardAlias)
                recipientCardMap.putString("maskedCardNumber", recipientCard.maskedCardNumber)
                recipientCardMap.putString("uniqueCardNumber", recipientCard.uniqueCardNumber)
                recipientCardMap.putString("cardIssuerIcaNumber", recipientCard.cardIssuerIcaNumber)
                recipientCardMap.putString("productName", recipientCard.productName)
                recipientCardArray.pushMap(recipientCardMap)
            }
        }
        val accountMap = Arguments.createMap()
        // This local shadows the constructor's accountKey, so a missing value becomes an empty
        // string instead of the requested key.
        var accountKey = result?.accountKey
        if (accountKey == null) {
            accountKey = ""
        }
        accountMap.putString("accountKey", accountKey)
        var accountState = result?.accountState
        if (accountState == null) {
            accountState = ""
        }
        accountMap.putString("accountState", accountState)
        accountMap.putArray("cards", cardArray)
        // isAccountLinked defaults to false when the result or its account information is absent.
        val accountLinked = result?.accountInformation?.isAccountLinked
        accountMap.putBoolean("isAccountLinked", accountLinked ?: false)
        accountMap.putArray("recipientCards", recipientCardArray)
        promise.resolve(accountMap)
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
            val accountMap = Arguments.createMap()
            accountMap.putString("accountKey", accountKey)
            accountMap.putString("accountState", "NOT_FOUND")
            accountMap.putArray("cards", Arguments.createArray())
            accountMap.putBoolean("isAccountLinked", false)
            accountMap.putArray("recipientCards", Arguments.createArray())
            promise.resolve(accountMap)
            return
        }
        // Not being linked to the merchant is also a resolved result, but with an empty state so
        // callers can tell it apart from NOT_FOUND; both report isAccountLinked false.
        if (errorCode == "ACCOUNT_NOT_LINKED_TO_MERCHANT") {
            val accountMap = Arguments.createMap()
            accountMap.putString("accountKey", accountKey)
            accountMap.putString("accountState", "")
            accountMap.putArray("cards", Arguments.createArray())
            accountMap.putBoolean("isAccountLinked", false)
            accountMap.putArray("recipientCards", Arguments.createArray())
            promise.resolve(accountMap)
            return
        }
        // This string can arrive either as a non-blank exception code or as the response code's
        // enum name.
        if (errorCode == "ResponseDecodeFailure") {
            // The SDK could not decode the response, so inspect the raw body for a "not linked" hint
            val rawBody = module.readSdkRawBody("accountAccess")
            val responseDesc = serviceError.responseDesc
            // Both sources are joined and lowercased with the root locale, so the match ignores
            // case; for example, a description of "Account Not Linked" becomes "account not
            // linked" and matches the second phrase.
            val lowerCaseText = ((responseDesc ?: "") + " " + (rawBody ?: "")).lowercase(Locale.ROOT)
            if (lowerCaseText.contains("account_not_linked_to_merchant") || lowerCaseText.contains("not linked")) {
                val accountMap = Arguments.createMap()
                accountMap.putString("accountKey", accountKey)
                accountMap.putString("accountState", "")
                accountMap.putArray("cards", Arguments.createArray())
                accountMap.putBoolean("isAccountLinked", false)
                accountMap.putArray("recipientCards", Arguments.createArray())
                promise.resolve(accountMap)
                return
            }
            // Any other undecodable response is treated as an unknown account and resolved with
            // state NOT_FOUND.
            val accountMap = Arguments.createMap()
            accountMap.putString("accountKey", accountKey)
            accountMap.putString("accountState", "NOT_FOUND")
            accountMap.putArray("cards", Arguments.createArray())
            accountMap.putBoolean("isAccountLinked", false)
            accountMap.putArray("recipientCards", Arguments.createArray())
            promise.resolve(accountMap)
            return
        }
        // All remaining codes are rejected through the module's shared helper, tagged with the
        // operation name accountAccess.
        module.rejectWithServiceError(promise, "accountAccess", serviceError)
    }
}
