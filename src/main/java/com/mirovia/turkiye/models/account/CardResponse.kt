/*
 * The account lookup reply: the account, whether it is linked to the merchant, its cards and recipient cards.
 */
package com.mirovia.turkiye.models.account

data class CardResponse(
    val accountKey: String? = null,
    val accountState: String? = null,
    val accountInformation: AccountInformation? = null,
    val cards: List<CardModel>? = null,
    val recipientCards: List<RecipientCard>? = null
)
