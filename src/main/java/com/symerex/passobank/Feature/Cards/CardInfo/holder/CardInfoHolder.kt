/*
 * Binds a key/value row of card info. It declares the CARD_INFO view type and the card_info_row
 * layout, and on each bind it styles an ABKeyValueTextView and then fills its key and value from a
 * CardInfoListModel.
 */
package com.symerex.passobank.Feature.Cards.CardInfo.holder

import android.content.Context
import android.view.View

import com.symerex.passobank.Feature.Core.Enums.ItemHolderType
import com.symerex.passobank.Feature.Core.Model.CardInfoListModel
import com.symerex.passobank.R
import com.symerex.passobank.UI.components.ABKeyValueTextView
import com.symerex.passobank.UI.components.ab_recycler.BaseHolder
import com.symerex.passobank.UI.components.ab_recycler.interfaces.ABRecyclerClickListener

class CardInfoHolder(itemView: View) : BaseHolder(itemView) {
    override fun getViewType(): Int {
        return ItemHolderType.CARD_INFO
    }

    override fun getLayoutID(): Int {
        return R.layout.card_info_row
    }

    override fun loadItems(context: Context?, item: Any?, position: Int, extraData: HashMap<String, Any>?, listener: ABRecyclerClickListener?) {
        val keyValueItemView = itemView.findViewById<ABKeyValueTextView>(R.id.keyValueItemView)
        // The font and both colors are set before the type check, so a non-matching item still
        // gets the styling, while the key and value keep whatever an earlier bind left.
        keyValueItemView.setFontFamilyValue(R.font.avenir_next_demi_bold)
        keyValueItemView.setKeyColor("#030303")
        keyValueItemView.setValueColor("#030303")
        if( item is CardInfoListModel){
            keyValueItemView.setKey(item.key)
            keyValueItemView.setValue(item.value)
        }
    }
}
