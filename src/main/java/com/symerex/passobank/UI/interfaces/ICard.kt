package com.symerex.passobank.UI.interfaces

/** A card that payment lists show and let the user select. */
interface ICard {
    var isSelected: Boolean
    var showSelectionOption: Boolean
    val type: CardType
}
