package com.symerex.passobank.UI.interfaces

/** Kinds of [ICard]: the user's Passolig cards and cards saved for payments. */
enum class CardType {
    PASSOLIG_CARD, SAVED_CARD
}
