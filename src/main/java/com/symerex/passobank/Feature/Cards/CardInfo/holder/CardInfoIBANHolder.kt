/*
 * Binds the IBAN row of card info. It shows the model's value in a text view and makes the
 * surrounding layout clickable, and a tap passes the bound CardInfoListModel to the recycler's
 * click listener.
 */
package com.symerex.passobank.Feature.Cards.CardInfo.holder

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.symerex.passobank.Feature.Core.Enums.ItemHolderType
import com.symerex.passobank.Feature.Core.Model.CardInfoListModel
import com.symerex.passobank.R
import com.symerex.passobank.UI.components.ab_recycler.BaseHolder
import com.symerex.passobank.UI.components.ab_recycler.interfaces.ABRecyclerClickListener
import com.symerex.passobank.UI.core.extensions.setClickListener

class CardInfoIBANHolder(itemView: View) : BaseHolder(itemView) {

    override fun getViewType(): Int {
        return ItemHolderType.CARD_INFO_IBAN
    }

    override fun getLayoutID(): Int {
        return R.layout.card_info_row_iban
    }

    override fun loadItems(context: Context?, item: Any?, position: Int, extraData: HashMap<String, Any>?, listener: ABRecyclerClickListener?) {

        val ibanLayout = itemView.findViewById<LinearLayout>(R.id.ibanLayout)
        val ibanTextView = itemView.findViewById<TextView>(R.id.ibanTextView)
        if (item is CardInfoListModel) {
            ibanTextView.text = item.value
            // The lambda captures the item from this bind, so a tap reports the model the row is
            // showing now. The listener is only dereferenced when the row is tapped, not during
            // the bind.
            ibanLayout.setClickListener {
                listener!!.onABRecyclerItemClick(item)
            }
        }
    }

}
