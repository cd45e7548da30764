/*
 * One saved card of an account as the account lookup lists it.
 */
package com.mirovia.turkiye.models.account

/**
 * Holds a saved card's alias, state, masked and unique numbers, type, BIN and yes-or-no flags such
 * as default, expired or expiring soon. Every field defaults to null or false, and CardResponse
 * lists these cards under cards.
 */
data class CardModel(
    val cardAlias: String? = null,
    val cardState: String? = null,
    val maskedCardNumber: String? = null,
    val uniqueCardNumber: String? = null,
    val cardType: String? = null,
    val productName: String? = null,
    val cardBin: String? = null,
    val cardIssuerIcaNumber: String? = null,
    val cardValidationType: String? = null,
    val isDefaultCard: Boolean = false,
    val isEightDigit: Boolean = false,
    val isCardCreditOrSupportedDebit: Boolean = false,
    val isIssuerOtpSupported: Boolean = false,
    val eftCode: String? = null,
    val expireSoon: Boolean = false,
    val isExpired: Boolean = false,
    val isMasterpassMember: Boolean = false
)
