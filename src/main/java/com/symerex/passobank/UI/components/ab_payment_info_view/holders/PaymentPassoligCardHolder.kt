/*
 * Binds a Card into a row that pairs a PassoligCardView with a balance panel. loadItems finds the
 * child views, hands the card to the card view, and uses the card's isSelected flag both to mark
 * the card and to show or hide the panel. It then fills the balance and available-limit rows with
 * formatted money. A card that offers selection reports a SELECT click, with the item and its
 * position, to the listener.
 */
package com.symerex.passobank.UI.components.ab_payment_info_view.holders

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.symerex.passobank.Feature.Core.Enums.ItemClickType
import com.symerex.passobank.Feature.Core.Enums.ItemHolderType
import com.symerex.passobank.Feature.Core.Model.Card
import com.symerex.passobank.R
import com.symerex.passobank.UI.components.ABKeyValueTextView
import com.symerex.passobank.UI.components.PassoligCardView
import com.symerex.passobank.UI.components.ab_recycler.BaseHolder
import com.symerex.passobank.UI.components.ab_recycler.interfaces.ABRecyclerClickListener
import com.symerex.passobank.UI.core.extensions.convertToMoney
import com.symerex.passobank.UI.core.extensions.disableClickTemporarily
import com.symerex.passobank.UI.core.extensions.leftSpace
import com.symerex.passobank.UI.core.extensions.rightSpace

import java.util.HashMap

class PaymentPassoligCardHolder(itemView: View) : BaseHolder(itemView) {

    override fun getViewType(): Int {
        return ItemHolderType.CARD
    }

    override fun getLayoutID(): Int {
        return R.layout.passolig_card_row
    }

    override fun loadItems(
        context: Context?,
        item: Any?,
        position: Int,
        extraData: HashMap<String, Any>?,
        listener: ABRecyclerClickListener?
    ) {
        val cardView: PassoligCardView = itemView.findViewById(R.id.passoligCardView)
        val suppliedCardAmountInfoContainer: ViewGroup =
            itemView.findViewById(R.id.passoligCardAmountInfoContainer)
        val balanceKeyValueView: ABKeyValueTextView =
            itemView.findViewById(R.id.balanceKeyValueView)
        val availableKeyValueView: ABKeyValueTextView =
            itemView.findViewById(R.id.availableKeyValueView)

        item?.let { value ->
            if (value !is Card) return
            cardView.setCard(value)
            val cardRow = cardView.findViewById<View>(R.id.cardRow)
            // The card view's inner cardRow is hidden on every bind, whatever the card holds.
            cardRow.visibility = View.GONE
            cardView.setCardSelected(value.isSelected)
            // The amount panel tracks the same isSelected flag that marks the card, so it is
            // visible only while the card is selected.
            suppliedCardAmountInfoContainer.visibility =
                if (value.isSelected) View.VISIBLE else View.GONE

            balanceKeyValueView.setKey(
                balanceKeyValueView.context.getString(R.string.balance_label).leftSpace(4)
            )
            balanceKeyValueView.setValue(value.balance.convertToMoney().rightSpace(4))

            availableKeyValueView.setKey(
                availableKeyValueView.context.getString(R.string.available_balance_label).leftSpace(4)
            )
            availableKeyValueView.setValue(value.cardAvailableLimit.convertToMoney().rightSpace(4))

            // Without a selection option the click listener is cleared, because a recycled row
            // could still hold the handler set for an earlier selectable card.
            if (value.showSelectionOption) {
                cardView.setClick {
                    // Clicks are paused before the listener is told, so a quick double tap should
                    // not report SELECT twice.
                    cardView.disableClickTemporarily()
                    listener?.onABRecyclerItemClick(
                        item,
                        position,
                        ItemClickType.SELECT.value
                    )
                }
            } else cardView.setOnClickListener(null)
        }
    }
}
