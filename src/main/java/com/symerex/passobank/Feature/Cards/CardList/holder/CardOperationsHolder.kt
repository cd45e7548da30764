/*
 * Binds one CardMenuItems entry to a card_operations_row: title text, icon, trailing arrow and
 * text colour, plus a tap handler that reports the item's action type. When the item is out of
 * date, the icon, the arrow and the text all switch to red variants.
 */
package com.symerex.passobank.Feature.Cards.CardList.holder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.symerex.passobank.Feature.Core.Enums.ItemHolderType
import com.symerex.passobank.Feature.Core.Model.CardMenuItems
import com.symerex.passobank.R
import com.symerex.passobank.UI.components.ab_recycler.BaseHolder
import com.symerex.passobank.UI.components.ab_recycler.interfaces.ABRecyclerClickListener
import com.symerex.passobank.UI.core.extensions.getColor
import com.symerex.passobank.UI.core.extensions.setClickListener

import java.util.HashMap

class CardOperationsHolder (itemView: View) : BaseHolder(itemView){
    override fun loadItems(
        context: Context?,
        item: Any?,
        position: Int,
        extraData: HashMap<String, Any?>?,
        listener: ABRecyclerClickListener?
    ) {
        val operationImage = itemView.findViewById<ImageView>(R.id.operationImageView)
        val operationText = itemView.findViewById<TextView>(R.id.operationTextView)
        val itemClick = itemView.findViewById<LinearLayout>(R.id.item_click)
        val nextImg = itemView.findViewById<ImageView>(R.id.nextImage)
        // Cast fails with ClassCastException for any item that is not a CardMenuItems.
        val data = item as CardMenuItems

        operationText.text = data.title
        // Only the action type is reported, with neither the item nor the position, so the
        // listener decides what to do from the action alone.
        itemClick.setClickListener {
            listener?.onABRecyclerItemClick(data.actionType)
        }
        // An out-of-date item replaces its own iconId with the red top-up icon, whatever the icon
        // was.
        operationImage.setImageResource(if (data.isOutDate) R.drawable.topup_icon_red else data.iconId)
        nextImg.setImageResource(if (data.isOutDate) R.drawable.next_red else R.drawable.next)
        // Both colour branches are always set so a recycled row does not keep red text from a
        // previous item; without a context the colour is left unchanged.
        context?.resources?.let {
            operationText.setTextColor(if (data.isOutDate) R.color.red.getColor(it) else R.color.text_default_color.getColor(it))
        }
    }

    override fun getLayoutID(): Int {
        return R.layout.card_operations_row
    }

    override fun getViewType(): Int {
        return ItemHolderType.CARD_MENU
    }


}
