/*
 * The register-and-purchase reply: the payment fields, the saved card's id and the currency.
 */
package com.mirovia.turkiye.models.payment

data class RegisterAndPurchaseResponse(
    val responseCode: String? = null,
    val description: String? = null,
    val token: String? = null,
    val retrievalReferenceNumber: String? = null,
    val maskedNumber: String? = null,
    val terminalGroupId: String? = null,
    val url3d: String? = null,
    val url3dSuccess: String? = null,
    val url3dFail: String? = null,
    val cardId: String? = null,
    val currencyCode: String? = null
)
