/*
 * Gson model of one credit card transaction that also serves as a TRANSACTION_LIST row. All fields
 * are nullable, so an absent key leaves null.
 */
package com.symerex.passobank.Feature.Core.Model

import com.google.gson.annotations.SerializedName
import com.symerex.passobank.Feature.Core.Enums.ItemHolderType
import com.symerex.passobank.UI.components.ab_recycler.interfaces.ABTypeInterface
import java.io.Serializable

/** One transaction of a credit card's current period; TransactionDate is yyyy-MM-dd HH:mm:ss. */
class TransactionListCard(
    @SerializedName("Amount") val amount: Double?,
    @SerializedName("Description") val description: String?,
    @SerializedName("TransactionDate") val transactionDate: String?,
    @SerializedName("ProvisionCode") val provisionCode: String?,
    @SerializedName("TransactionID") val transactionID: String?
) : Serializable, ABTypeInterface {
    /**
     * The type is fixed, so every instance gets the same recycler view type.
     */
    override fun getRecyclerType() = ItemHolderType.TRANSACTION_LIST
}
