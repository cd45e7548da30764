/*
 * Binds a SavedCardResponse into a row that holds a SavedCardView and a remove button. The item's
 * showRemovingOption and showSelectionOption flags decide what is visible. The remove button
 * reports DELETE and the radio layout reports SELECT, each with the item and its position. After
 * that, every card except the one at extraData's LastIndex gets a bottom margin.
 */
package com.symerex.passobank.UI.components.ab_payment_info_view.holders

import android.content.Context
import android.view.View
import android.widget.LinearLayout

import com.symerex.passobank.Feature.Core.Enums.ItemClickType
import com.symerex.passobank.Feature.Core.Enums.ItemHolderType
import com.symerex.passobank.Feature.Core.Model.SavedCardResponse
import com.symerex.passobank.R
import com.symerex.passobank.UI.components.SavedCardView
import com.symerex.passobank.UI.components.ab_recycler.BaseHolder
import com.symerex.passobank.UI.components.ab_recycler.interfaces.ABRecyclerClickListener
import com.symerex.passobank.UI.core.extensions.setClickListener

import java.util.HashMap

class PaymentSavedCardHolder(itemView: View) : BaseHolder(itemView) {
    /**
     * The pixel size is read once per holder; toInt below drops any fraction.
     */
    private val interStoredCardsMargin =
        itemView.context.resources.getDimension(R.dimen.inter_stored_cards_margin)

    override fun getViewType(): Int {
        return ItemHolderType.SAVED_CARD_RESPONSE
    }

    override fun getLayoutID(): Int {
        return R.layout.saved_cards_row
    }

    override fun loadItems(
        context: Context?,
        item: Any?,
        position: Int,
        extraData: HashMap<String, Any>?,
        listener: ABRecyclerClickListener?
    ) {
        val lastIndex: Int? = extraData?.get("LastIndex") as Int?
        val savedCardView: SavedCardView = itemView.findViewById(R.id.savedCardView)
        val radioButtonLayout: View = savedCardView.findViewById(R.id.defaultCardLayout)
        val removeButton: View = itemView.findViewById(R.id.removeRelativeLayout)
        val removeContainer: View = itemView.findViewById(R.id.mRoot)

        item?.let { savedCard ->
            if (savedCard !is SavedCardResponse) return@let
            removeButton.visibility = if (savedCard.showRemovingOption) View.VISIBLE else View.GONE
            removeContainer.visibility = if (savedCard.showRemovingOption) View.VISIBLE else View.GONE
            savedCardView.getCardRadioButton()?.visibility =
                if (savedCard.showSelectionOption) View.VISIBLE else View.GONE
            savedCardView.setCard(savedCard)
            savedCardView.setCardSelected(savedCard.isSelected)
            // DELETE is wired on every bind; when removing is off, the button is simply hidden.
            removeButton.setClickListener {
                listener?.onABRecyclerItemClick(
                    item,
                    position,
                    ItemClickType.DELETE.value
                )
            }

            // Clearing the listener keeps a recycled row from reporting SELECT for a card that has
            // no selection option.
            if (savedCard.showSelectionOption) {
                radioButtonLayout.setClickListener {
                    listener?.onABRecyclerItemClick(
                        item,
                        position,
                        ItemClickType.SELECT.value
                    )
                }
            } else radioButtonLayout.setOnClickListener(null)
        }
        // Every card except the last one gets a bottom margin
        val lp = savedCardView.layoutParams as? LinearLayout.LayoutParams
        if (lp != null) {
            // The elvis operator binds before !=, so this is position != (lastIndex ?: 0). With
            // LastIndex 3, positions 0 to 2 get the margin and position 3 gets 0. Without
            // LastIndex, only position 0 gets 0.
            lp.bottomMargin = if(position != lastIndex ?: 0) (interStoredCardsMargin.toInt()) else 0
        }
        savedCardView.layoutParams = lp
    }
}
