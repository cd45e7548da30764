/*
 * A card the account may send money to.
 */
package com.mirovia.turkiye.models.account

data class RecipientCard(
    val cardAlias: String? = null,
    val maskedCardNumber: String? = null,
    val uniqueCardNumber: String? = null,
    val cardIssuerIcaNumber: String? = null,
    val productName: String? = null
)
