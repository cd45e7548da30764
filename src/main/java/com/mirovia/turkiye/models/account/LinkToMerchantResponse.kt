/*
 * The link-to-merchant reply: the general fields and the linked card's issuer and masked number.
 */
package com.mirovia.turkiye.models.account

data class LinkToMerchantResponse(
    val responseCode: String? = null,
    val description: String? = null,
    val token: String? = null,
    val retrievalReferenceNumber: String? = null,
    val cardIssuerName: String? = null,
    val maskedPan: String? = null
)
