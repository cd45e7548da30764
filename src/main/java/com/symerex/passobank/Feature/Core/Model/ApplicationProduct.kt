package com.symerex.passobank.Feature.Core.Model

/** A card product of a team: its yearly usage fee (amount + loyaltyAmount), delivery fee and logo. */
class ApplicationProduct(
    val team: String? = null,
    val cardType: String? = null,
    val productCode: String? = null,
    val description: String? = null,
    val logoUrl: String? = null,
    val isAgeUnder18: Boolean? = null,
    val amount: Double? = null,
    val loyaltyAmount: Double? = null,
    val deliveryAmount: Double? = null
)
