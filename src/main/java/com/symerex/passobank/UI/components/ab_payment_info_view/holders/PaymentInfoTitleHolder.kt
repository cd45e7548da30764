/*
 * Shows the title text of a PaymentTitleItem in this row's tvPaymentType TextView; the two
 * overrides give BaseHolder the row layout and the PAYMENT_TYPE_TITLE view type.
 */
package com.symerex.passobank.UI.components.ab_payment_info_view.holders

import android.content.Context
import android.view.View
import android.widget.TextView

import com.symerex.passobank.Feature.Core.Enums.ItemHolderType
import com.symerex.passobank.R
import com.symerex.passobank.UI.components.ab_payment_info_view.model.PaymentTitleItem
import com.symerex.passobank.UI.components.ab_recycler.BaseHolder
import com.symerex.passobank.UI.components.ab_recycler.interfaces.ABRecyclerClickListener

import java.util.HashMap

class PaymentInfoTitleHolder(itemView: View) : BaseHolder(itemView) {
    override fun getLayoutID(): Int {
        return R.layout.ab_payment_info_title_layout
    }

    override fun getViewType(): Int {
        return ItemHolderType.PAYMENT_TYPE_TITLE
    }

    override fun loadItems(
        context: Context?,
        item: Any?,
        position: Int,
        extraData: HashMap<String, Any>?,
        listener: ABRecyclerClickListener?
    ) {
        // The view is looked up on every bind. A null item, or one that is not a PaymentTitleItem,
        // leaves the recycled row's previous text in place.
        val titleTextView: TextView = itemView.findViewById(R.id.tvPaymentType)
        (item as? PaymentTitleItem)?.let {
            titleTextView.text = it.titleText
        }
    }
}
