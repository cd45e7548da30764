/*
 * Row holder for a group title in the card list: it reports the EXISTING_CARD_APPLICATION_GROUP
 * view type so the recycler pairs it with the card_group_title_row layout.
 */
package com.symerex.passobank.Feature.Cards.CardList.holder

import android.content.Context
import android.view.View

import com.symerex.passobank.Feature.Core.Enums.ItemHolderType
import com.symerex.passobank.R
import com.symerex.passobank.UI.components.ab_recycler.BaseHolder
import com.symerex.passobank.UI.components.ab_recycler.interfaces.ABRecyclerClickListener

import java.util.HashMap

class CardGroupTitleHolder (itemView: View) : BaseHolder(itemView){

    /**
     * Item, position and listener are all ignored, so the row shows only its static layout and
     * reacts to no taps.
     */
    override fun loadItems(
        context: Context?,
        item: Any?,
        position: Int,
        extraData: HashMap<String, Any?>?,
        listener: ABRecyclerClickListener?
    ) {

    }

    override fun getLayoutID(): Int {
        return R.layout.card_group_title_row
    }

    override fun getViewType(): Int {
        return ItemHolderType.EXISTING_CARD_APPLICATION_GROUP
    }
}
