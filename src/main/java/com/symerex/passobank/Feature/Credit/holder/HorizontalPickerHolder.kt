/*
 * Binds one value of a horizontal picker. The item takes the width the picker manager passes in
 * extraData, shows the value's label, and reports taps to the recycler listener with the item and
 * its position.
 */
package com.symerex.passobank.Feature.Credit.holder

import android.content.Context
import android.view.View
import android.widget.TextView
import com.symerex.passobank.Feature.Core.Model.PeriodList
import com.symerex.passobank.Feature.Credit.model.Amount
import com.symerex.passobank.R
import com.symerex.passobank.UI.components.ab_recycler.BaseHolder
import com.symerex.passobank.UI.components.ab_recycler.interfaces.ABRecyclerClickListener
import com.symerex.passobank.UI.components.horizontal_picker.HorizontalPickerManager
import java.util.HashMap

/** One item of a horizontal picker (an amount or an installment count); a tap selects it. */
class HorizontalPickerHolder(itemView: View) : BaseHolder(itemView) {
    override fun getLayoutID() = R.layout.horizontal_picker_item

    override fun getViewType() = 0

    /**
     * An ITEM_WIDTH that is missing or is not an Int leaves the layout's own width in place.
     */
    override fun loadItems(context: Context?, item: Any?, position: Int, extraData: HashMap<String, Any>?, listener: ABRecyclerClickListener?) {
        (extraData?.get(HorizontalPickerManager.ITEM_WIDTH) as? Int)?.let { itemView.layoutParams.width = it }
        // An Amount shows its text, a PeriodList its value, and anything else its toString; a null
        // item leaves the label empty.
        itemView.findViewById<TextView>(R.id.tvPickerItem).text = when (item) {
            is Amount -> item.text
            is PeriodList -> item.value
            else -> item?.toString()
        }
        // The click listener is set again on each bind, so a recycled view reports the item it
        // holds now.
        itemView.setOnClickListener { listener?.onABRecyclerItemClick(item, position) }
    }
}
