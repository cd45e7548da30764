/*
 * Card statement summary that Gson fills from JSON by the serialized names. Dates and currency
 * stay as strings and amounts as nullable doubles. It implements ABTypeInterface so a recycler can
 * choose a holder for it.
 */
package com.symerex.passobank.Feature.Core.Model

import com.symerex.passobank.Feature.Core.Enums.ItemHolderType
import com.symerex.passobank.UI.components.ab_recycler.interfaces.ABTypeInterface
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class StatementInfoResponse(
    @Expose @SerializedName("StatementDate") var statementDate: String? = null,
    @Expose @SerializedName("LastPaymentDate") var lastPaymentDate: String? = null,

    @Expose @SerializedName("TotalAmount") var totalAmount: Double? = null,
    @Expose @SerializedName("MinAmount") var minAmount: Double? = null,

    @Expose @SerializedName("CurrencyCode") var currencyCode: String? = null,

    @Expose @SerializedName("Barcode") var barcode: String? = null

) : Serializable, ABTypeInterface {
    /**
     * Always returns CREDIT_CARD_EXTRA_INFO, so every instance is shown with the same holder type.
     */
    override fun getRecyclerType() = ItemHolderType.CREDIT_CARD_EXTRA_INFO
}
