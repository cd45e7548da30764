/*
 * Binds one QrCode into a row. The title shows the merchant name, or the raw QR string when the
 * name is missing. A tap passes the code and its position to the recycler listener with the REPEAT
 * click type.
 */
package com.symerex.passobank.Feature.Qr.holders

import android.content.Context
import android.view.View
import android.widget.TextView
import com.symerex.passobank.Feature.Core.Enums.ItemHolderType
import com.symerex.passobank.Feature.Qr.api.model.QrCode
import com.symerex.passobank.R
import com.symerex.passobank.UI.components.ab_recycler.BaseHolder
import com.symerex.passobank.UI.components.ab_recycler.interfaces.ABRecyclerClickListener
import com.symerex.passobank.UI.core.extensions.setClickListener
import java.util.HashMap

/** One favourite QR code: its merchant; a tap pays it again. */
class QrFavoritesViewHolder(itemView: View) : BaseHolder(itemView) {

    /**
     * The listener receives the Int value, not the enum, so its handler must compare against
     * REPEAT.value, which is 1.
     */
    enum class FavouriteClickType(val value: Int) { REPEAT(1) }

    override fun getLayoutID(): Int = R.layout.qr_favorite_row

    override fun getViewType(): Int = ItemHolderType.QR_FAVORITES

    override fun loadItems(context: Context?, item: Any?, position: Int, extraData: HashMap<String, Any>?, listener: ABRecyclerClickListener?) {
        val qrCode = item as QrCode
        itemView.findViewById<TextView>(R.id.titleTextView).text = qrCode.companyName ?: qrCode.qrCode
        itemView.setClickListener { listener?.onABRecyclerItemClick(qrCode, position, FavouriteClickType.REPEAT.value) }
    }
}
