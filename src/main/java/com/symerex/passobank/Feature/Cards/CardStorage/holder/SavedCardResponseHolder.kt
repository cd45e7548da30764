/*
 * Binds one SavedCardResponse to a saved_cards_row list row, driven by three flags on the item.
 * showRemovingOption shows or hides the remove area, showSelectionOption shows the radio button
 * and enables the select tap, and isSelected marks the card. Taps go to the shared recycler
 * listener with the item, its position and either DeleteItem's or SelectItem's ordinal as the
 * action code.
 */
package com.symerex.passobank.Feature.Cards.CardStorage.holder

import android.content.Context
import android.view.View

import com.symerex.passobank.Feature.Core.Enums.ItemHolderType
import com.symerex.passobank.Feature.Core.Enums.SavedCardActionType
import com.symerex.passobank.Feature.Core.Model.SavedCardResponse
import com.symerex.passobank.R
import com.symerex.passobank.UI.components.SavedCardView
import com.symerex.passobank.UI.components.ab_recycler.BaseHolder
import com.symerex.passobank.UI.components.ab_recycler.interfaces.ABRecyclerClickListener
import com.symerex.passobank.UI.core.extensions.setClickListener

import java.util.HashMap

class SavedCardResponseHolder(itemView: View): BaseHolder(itemView) {

    override fun getLayoutID(): Int {
        return R.layout.saved_cards_row
    }

    override fun loadItems(
        context: Context,
        item: Any,
        position: Int,
        extraData: HashMap<String, Any>,
        listener: ABRecyclerClickListener
    ) {
        val savedCardView = itemView.findViewById<SavedCardView>(R.id.savedCardView)
        // Looked up inside savedCardView rather than the whole row, because this inner layout is
        // the target for the select tap.
        val clContainer = savedCardView.findViewById<View>(R.id.defaultCardLayout)
        val removeRelativeLayout = itemView.findViewById<View>(R.id.removeRelativeLayout)

        if (item is SavedCardResponse) {
            val savedCardResponse = item

            removeRelativeLayout.setVisibility(if (savedCardResponse.showRemovingOption) View.VISIBLE else View.GONE)
            // INVISIBLE rather than GONE keeps the radio button's space, so the card layout does
            // not shift between rows that allow selection and rows that do not. If the button is
            // null, this step is skipped.
            savedCardView.getCardRadioButton()?.setVisibility(if (!savedCardResponse.showSelectionOption) View.INVISIBLE else View.VISIBLE)
            savedCardView.setCard(savedCardResponse)
            savedCardView.setCardSelected(savedCardResponse.isSelected)

            removeRelativeLayout.setClickListener {
                listener.onABRecyclerItemClick(item, position, SavedCardActionType.DeleteItem.ordinal)
            }

            if (savedCardResponse.showSelectionOption) {
                clContainer.setClickListener {
                    listener.onABRecyclerItemClick(item, position, SavedCardActionType.SelectItem.ordinal)
                }
            } else {
                // A recycled row drops the select tap of the card it showed before.
                clContainer.setOnClickListener(null)
            }
        }
    }

    override fun getViewType(): Int {
        return ItemHolderType.SAVED_CARD_RESPONSE
    }

}
