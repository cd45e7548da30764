/*
 * Binds a ButtonModel row in an ABRecycler list. The holder's root view is cast to ABButton, gets
 * the model's text as its label, and reports each tap to the recycler listener with the row's
 * position. The layout and view type tell the helper that this is a button row.
 */
package com.symerex.passobank.Feature.Cards.CardList.holder

import android.content.Context
import android.view.View
import com.symerex.passobank.Feature.Core.Enums.ItemHolderType
import com.symerex.passobank.Feature.Core.Model.ButtonModel
import com.symerex.passobank.R
import com.symerex.passobank.UI.components.ABButton
import com.symerex.passobank.UI.components.ab_recycler.BaseHolder
import com.symerex.passobank.UI.components.ab_recycler.interfaces.ABRecyclerClickListener
import com.symerex.passobank.UI.core.extensions.setClickListener

class PassoligCardApplicationButtonHolder(itemView: View) : BaseHolder(itemView) {
    override fun loadItems(
        context: Context?,
        item: Any?,
        position: Int,
        extraData: HashMap<String, Any>?,
        listener: ABRecyclerClickListener?
    ) {
        val button = itemView as ABButton

        // Items of any other type leave the button's text and click listener as they were, so a
        // recycled view keeps its earlier state.
        when (item) {
            is ButtonModel -> {
                button.text = item.buttonText
                button.setClickListener {
                    listener?.onABRecyclerItemClick(item, position)
                }
            }
        }
    }

    override fun getLayoutID(): Int {
        return R.layout.simple_button_holder
    }

    override fun getViewType(): Int {
        return ItemHolderType.BUTTON
    }
}
