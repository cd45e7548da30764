package com.symerex.passobank.Feature.Cards.CardTransaction.interfaces

/** Gives the transaction rows the card's limit. */
interface CardInformationListener {
    fun getCardLimit(): Double?
}
