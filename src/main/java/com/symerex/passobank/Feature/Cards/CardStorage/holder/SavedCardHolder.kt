/*
 * Binds one Card item to a passolig_card_row list row. The card view shows the card and its
 * selected state, and a balance panel beneath it appears only for the selected card. The panel's
 * two key/value rows each get a localized label and a money-formatted amount. When the card offers
 * selection, tapping it reports the item, its position and the SelectItem action to the shared
 * recycler listener.
 */
package com.symerex.passobank.Feature.Cards.CardStorage.holder

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.symerex.passobank.Feature.Core.Enums.ItemHolderType
import com.symerex.passobank.Feature.Core.Enums.SavedCardActionType
import com.symerex.passobank.Feature.Core.Model.Card
import com.symerex.passobank.R
import com.symerex.passobank.UI.components.ABKeyValueTextView
import com.symerex.passobank.UI.components.PassoligCardView
import com.symerex.passobank.UI.components.ab_recycler.BaseHolder
import com.symerex.passobank.UI.components.ab_recycler.interfaces.ABRecyclerClickListener
import com.symerex.passobank.UI.core.extensions.convertToMoney
import com.symerex.passobank.UI.core.extensions.leftSpace
import com.symerex.passobank.UI.core.extensions.rightSpace

import java.util.HashMap

class SavedCardHolder(itemView: View): BaseHolder(itemView) {

    override fun getLayoutID(): Int {
        return R.layout.passolig_card_row
    }

    /**
     * Runs on every bind and looks the four views up again each time. Only a Card item fills them,
     * so any other item type leaves the row showing whatever it held before.
     */
    override fun loadItems(
        context: Context,
        item: Any,
        position: Int,
        extraData: HashMap<String, Any>,
        listener: ABRecyclerClickListener
    ) {
        val passoligCardView = itemView.findViewById<PassoligCardView>(R.id.passoligCardView)
        val passoligInfoContainer = itemView.findViewById<ViewGroup>(R.id.passoligCardAmountInfoContainer)
        val balanceKeyValueView = itemView.findViewById<ABKeyValueTextView>(R.id.balanceKeyValueView)
        val availableBalanceKeyTextView = itemView.findViewById<ABKeyValueTextView>(R.id.availableKeyValueView)

        if (item is Card) {
            val card = item

            passoligCardView.setCard(card)
            passoligCardView.setCardSelected(card.isSelected)

            //passoligCardView'inin belirlediği seçili item alt info containerını da gösteriyoruz..
            passoligInfoContainer.setVisibility(if (card.isSelected) View.VISIBLE else View.GONE)

            // Balance Label
            var balanceLabel = balanceKeyValueView.context.getString(R.string.balance_label)
            balanceLabel = balanceLabel.leftSpace(4)
            balanceKeyValueView.setKey(balanceLabel)
            // This row shows card.balance after convertToMoney, while the row below uses
            // cardAvailableLimit, so the two amounts can differ for the same card.
            balanceKeyValueView.setValue(card.balance.convertToMoney().rightSpace(4))

            // Available Balance Label
            var availableBalanceLabel = availableBalanceKeyTextView.context.getString(R.string.available_balance_label)
            availableBalanceLabel = availableBalanceLabel.leftSpace(4)
            availableBalanceKeyTextView.setKey(availableBalanceLabel)
            availableBalanceKeyTextView.setValue(card.cardAvailableLimit.convertToMoney().rightSpace(4))

            // The listener gets SelectItem's ordinal as the action code, together with the
            // position given to this bind.
            if (card.showSelectionOption) {
                passoligCardView.setClick {
                    listener.onABRecyclerItemClick(item, position, SavedCardActionType.SelectItem.ordinal)
                }
            }
        }
    }

    override fun getViewType(): Int {
        return ItemHolderType.CARD
    }

}
