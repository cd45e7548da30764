/*
 * Defines a BaseHolder for the ItemHolderType.INVALID_ITEM view type that inflates
 * empty_holder_view and binds no data.
 */
package com.symerex.passobank.UI.components.ab_recycler

import android.content.Context
import android.view.View

import com.symerex.passobank.Feature.Core.Enums.ItemHolderType
import com.symerex.passobank.R
import com.symerex.passobank.UI.components.ab_recycler.interfaces.ABRecyclerClickListener

class EmptyHolder(itemView: View) : BaseHolder(itemView) {

    override fun getViewType(): Int {
        return ItemHolderType.INVALID_ITEM
    }

    override fun getLayoutID(): Int {
        return R.layout.empty_holder_view
    }

    /**
     * Ignores every argument, so the view shows only what its layout defines.
     */
    override fun loadItems(context: Context?, item: Any?, position: Int, extraData: HashMap<String, Any>?, listener: ABRecyclerClickListener?) {

    }
}
