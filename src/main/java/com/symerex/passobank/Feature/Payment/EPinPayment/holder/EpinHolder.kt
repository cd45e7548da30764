/*
 * Binds one ePin category row from epin_row. loadItems finds the views and casts the item to
 * EPinModel.Categories. It then fills the title and image and passes taps on item_click to the
 * listener with the item and its position. It works like EpinDetailHolder and differs only in view
 * type, layout and model class.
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

class EpinHolder(itemView: View) : BaseHolder(itemView) {
    override fun getViewType(): Int {
        return ItemHolderType.EPIN
    }

    override fun getLayoutID(): Int {
        return R.layout.epin_row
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
        // The safe call below allows this view to be null, so a layout without item_click simply
        // gets no tap handling.
        val itemClickView =
            itemView.findViewById<LinearLayout>(R.id.item_click)
        val nextImageView = itemView.findViewById<ImageView>(R.id.nextImage)

        // This cast throws if the item is null or of another class, so this holder must only
        // receive Categories.
        val epinCategory = item as EPinModel.Categories
        titleTextView.setText(epinCategory.name)
        itemClickView?.setClickListener { listener?.onABRecyclerItemClick(item, position) }
        // A null imageUrl clears the image, so a recycled row drops the one of its previous binding.
        Picasso.get().load(epinCategory.imageUrl).into(gameIconImageView)

        // The arrow icon and the text color are set again on every bind. If the context is null,
        // the color keeps its earlier value.
        nextImageView.setImageResource(R.drawable.next)
        context?.resources?.let {
            titleTextView.setTextColor(R.color.text_default_color.getColor(it))
        }
    }

}
