/*
 * Binds one ePin product row. loadItems finds the row's views and casts the item to
 * EPinModel.EpinProduct. It then shows the product's name and image and passes taps on the
 * item_click layout to the listener, together with the item and its position. The view type and
 * layout returned here pair this holder with epin_detail_row.
 */
package com.symerex.passobank.Feature.Payment.EPinPayment.holder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.symerex.passobank.Feature.Core.Enums.ItemHolderType
import com.symerex.passobank.Feature.Payment.EPinPayment.model.EPinModel
import com.symerex.passobank.R
import com.symerex.passobank.UI.components.ab_recycler.BaseHolder
import com.symerex.passobank.UI.components.ab_recycler.interfaces.ABRecyclerClickListener
import com.symerex.passobank.UI.core.extensions.getColor
import com.symerex.passobank.UI.core.extensions.setClickListener
import com.squareup.picasso.Picasso

import java.util.HashMap

class EpinDetailHolder(itemView: View) : BaseHolder(itemView) {
    override fun getViewType(): Int {
        return ItemHolderType.EPINDETAIL
    }

    override fun getLayoutID(): Int {
        return R.layout.epin_detail_row
    }

    override fun loadItems(
        context: Context?,
        item: Any?,
        position: Int,
        extraData: HashMap<String, Any>?,
        listener: ABRecyclerClickListener?
    ) {
        val gameIconImageView =
            itemView.findViewById<ImageView>(R.id.gameIconImageView)
        val titleTextView = itemView.findViewById<TextView>(R.id.titleTextView)
        val itemClickView =
            itemView.findViewById<LinearLayout>(R.id.item_click)
        val nextImageView = itemView.findViewById<ImageView>(R.id.nextImage)

        // This cast throws if the item is null or of another type, so only EpinProduct lists may
        // be bound with this holder.
        val product = item as EPinModel.EpinProduct

        titleTextView.setText(product.name)

        // The lambda keeps this binding's item and position, and a later bind replaces it.
        itemClickView?.setClickListener { listener?.onABRecyclerItemClick(item, position) }

        // As in EpinHolder, imageUrl is passed to Picasso even when null, which clears the image.
        Picasso.get().load(product.imageUrl).into(gameIconImageView)
        nextImageView.setImageResource(R.drawable.next)
        // If the context is null, the text color keeps the value it had before.
        context?.resources?.let {
            titleTextView.setTextColor(R.color.text_default_color.getColor(it))
        }
    }
}
