/*
 * Binds a Card describing an existing card application to the CardComponent in an
 * existing_cardapp_row, reported under the EXISTING_CARD_APPLICATION view type. Actions raised by
 * the component reach the recycler listener with the clicked card, the row position and the action
 * type.
 */
package com.symerex.passobank.Feature.Cards.CardList.holder

import android.content.Context
import android.view.View

import com.symerex.passobank.Feature.Core.Enums.ItemHolderType
import com.symerex.passobank.Feature.Core.Model.Card
import com.symerex.passobank.R
import com.symerex.passobank.UI.components.CardComponent
import com.symerex.passobank.UI.components.ab_recycler.BaseHolder
import com.symerex.passobank.UI.components.ab_recycler.interfaces.ABRecyclerClickListener

import java.util.HashMap

class ExistingCardAppHolder(itemView: View) : BaseHolder(itemView) {

    override fun loadItems(
        context: Context?,
        item: Any?,
        position: Int,
        extraData: HashMap<String, Any?>?,
        listener: ABRecyclerClickListener?
    ) {
        val cardAppComponent : CardComponent = itemView.findViewById(R.id.cardExistingAppComponent)
        // The item must be a Card; the selection flags are reset on that shared object so these
        // rows never appear selectable or selected.
        val card = item as Card
        card.showSelectionOption = false
        card.isSelected = false

        // Unlike CardHolder, no separate whole-row tap handler is installed here; only the
        // component's own actions are reported.
        cardAppComponent.setCardExistingApp(card){ action, clickedCard ->
            listener?.onABRecyclerItemClick(clickedCard, position,action.actionType)
        }
    }

    override fun getLayoutID(): Int {
        return R.layout.existing_cardapp_row
    }

    override fun getViewType(): Int {
        return ItemHolderType.EXISTING_CARD_APPLICATION
    }

}
