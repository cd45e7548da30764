/*
 * Binds one Card row in the card picker list. loadItems ignores anything that is not a Card. For a
 * Card, it shows the card in the row's CardComponent and forwards taps to the recycler listener.
 * It then clears the component's menu and inserts a single "select this card" entry tied to
 * ActionType.CardTransaction. getLayoutID and getViewType tell the recycler helper which layout
 * and item type belong to this holder.
 */
package com.symerex.passobank.Feature.Cards.CardPicker.holder

import android.content.Context
import android.view.View
import com.symerex.passobank.Feature.Core.Enums.ActionType
import com.symerex.passobank.Feature.Core.Enums.ItemHolderType
import com.symerex.passobank.Feature.Core.Model.Card
import com.symerex.passobank.Feature.Core.Model.CardMenuItems
import com.symerex.passobank.R
import com.symerex.passobank.UI.components.CardComponent
import com.symerex.passobank.UI.components.ab_recycler.BaseHolder
import com.symerex.passobank.UI.components.ab_recycler.interfaces.ABRecyclerClickListener

class CardSelectionHolder(itemView: View) : BaseHolder(itemView) {
    override fun loadItems(context: Context?, item: Any?, position: Int, extraData: HashMap<String, Any?>?, listener: ABRecyclerClickListener?) {
        if(item is Card) {
            val cardComponent = itemView.findViewById<CardComponent>(R.id.cardComponent)
            cardComponent.setCard(item, true) { _, model ->
                listener?.onABRecyclerItemClick(model)
            }
            // Falls back to an empty label when context is null.
            val element = CardMenuItems(context?.getString(R.string.select_this_card) ?: "", R.drawable.topup_icon, ActionType.CardTransaction, "", "", "")
            cardComponent.insertDataWithClear(element)
        }
    }

    override fun getLayoutID(): Int {
        return R.layout.card_selection_row
    }

    override fun getViewType(): Int {
        return ItemHolderType.CARD
    }
}
