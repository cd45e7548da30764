package com.symerex.passobank.Feature.Core.Model

import com.symerex.passobank.Feature.Core.Enums.ActionType
import com.symerex.passobank.Feature.Core.Enums.ItemHolderType
import com.symerex.passobank.UI.components.ab_recycler.interfaces.ABTypeInterface

/** An action row under a card; the three strings are extra row texts. */
class CardMenuItems(
    val title: String,
    val iconId: Int,
    val actionType: ActionType,
    val s1: String,
    val s2: String,
    val s3: String,
    val isOutDate: Boolean = false
) : ABTypeInterface {
    override fun getRecyclerType() = ItemHolderType.CARD_MENU
}
