/*
 * Holds one favourite QR code as it travels inside QrCodeList. getRecyclerType gives it the
 * QR_FAVORITES type, which is the type QrFavoritesViewHolder reports.
 */
package com.symerex.passobank.Feature.Qr.api.model

import com.google.gson.annotations.SerializedName
import com.symerex.passobank.Feature.Core.Enums.ItemHolderType
import com.symerex.passobank.UI.components.ab_recycler.interfaces.ABTypeInterface
import java.io.Serializable

/** A favourite QR code, shown by QrFavoritesViewHolder. */
class QrCode(
    @SerializedName("QrCode") val qrCode: String,
    @SerializedName("CompanyName") val companyName: String? = null
) : ABTypeInterface, Serializable {
    override fun getRecyclerType(): Int = ItemHolderType.QR_FAVORITES
}
