/*
 * Binds a Card to the CardComponent in a card_list_row and routes taps to the recycler listener.
 * Component actions are forwarded with the clicked card, the row position and the action's type. A
 * tap on the row itself sends a CardInfo action, but only for cards with a card number whose
 * application status is active.
 */
package com.symerex.passobank.Feature.Cards.CardList.holder

import android.content.Context
import android.view.View

import com.symerex.passobank.Feature.Core.Enums.ItemHolderType
import com.symerex.passobank.Feature.Core.Model.Card
import com.symerex.passobank.Feature.Core.Enums.ActionType
import com.symerex.passobank.R
import com.symerex.passobank.UI.components.CardComponent
import com.symerex.passobank.UI.components.ab_recycler.BaseHolder
import com.symerex.passobank.UI.components.ab_recycler.interfaces.ABRecyclerClickListener
import com.symerex.passobank.UI.core.extensions.setClickListener

import java.util.HashMap

class CardHolder(itemView: View) : BaseHolder(itemView) {



    override fun loadItems(
        context: Context?,
        item: Any?,
        position: Int,
        extraData: HashMap<String, Any?>?,
        listener: ABRecyclerClickListener?
    ) {

        val cardComponent : CardComponent = itemView.findViewById(R.id.cardComponent)
        // A ClassCastException follows if the recycler passes anything other than a Card for this
        // view type.
        val card = item as Card

        // These flags are cleared on the shared model object before binding, so card list rows
        // never show selection controls, even if another screen set them.
        card.showSelectionOption = false
        card.isSelected = false

        cardComponent.setCard(card, true){ action, clickedCard ->
            listener?.onABRecyclerItemClick(clickedCard, position,action.actionType)
        }

        // Cards with an empty number get no row tap handler; the chain also does nothing when
        // passoligCardView or its cardRow view is absent.
        if(card.cardNo.isNotEmpty()) {
            cardComponent.passoligCardView?.findViewById<View>(R.id.cardRow)
                ?.setClickListener{
                    // Taps on inactive cards are swallowed rather than opening card info.
                    if (card.isCardAppStatusActive()) {
                        listener?.onABRecyclerItemClick(card,position, ActionType.CardInfo.actionType)
                    }
                }
        }

    }

    override fun getLayoutID(): Int {
        return R.layout.card_list_row
    }

    override fun getViewType(): Int {
        return ItemHolderType.CARD
    }

}
