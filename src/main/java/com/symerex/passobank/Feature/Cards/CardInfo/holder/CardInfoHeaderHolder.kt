/*
 * Binds a section header row in the card info list. The holder gives the recycler base class its
 * view type and layout, and loadItems writes the model's headerTitle into the header text view.
 */
package com.symerex.passobank.Feature.Cards.CardInfo.holder

import android.content.Context
import android.view.View
import android.widget.TextView

import com.symerex.passobank.Feature.Core.Enums.ItemHolderType
import com.symerex.passobank.Feature.Core.Model.CardInfoListModel
import com.symerex.passobank.R
import com.symerex.passobank.UI.components.ab_recycler.BaseHolder
import com.symerex.passobank.UI.components.ab_recycler.interfaces.ABRecyclerClickListener

class CardInfoHeaderHolder(itemView: View) : BaseHolder(itemView) {
    override fun getViewType(): Int {
        return ItemHolderType.CARD_INFO_HEADER
    }

    override fun getLayoutID(): Int {
        return R.layout.card_info_row_header
    }

    override fun loadItems(context: Context?, item: Any?, position: Int, extraData: HashMap<String, Any>?, listener: ABRecyclerClickListener?) {
        // The view is looked up on every bind, and an item that is not a CardInfoListModel leaves
        // the text from an earlier bind in place.
        val headerTextView = itemView.findViewById<TextView>(R.id.headerTextView)
        if( item is CardInfoListModel){
            headerTextView.text = item.headerTitle
        }
    }
}
