package com.symerex.passobank.Feature.Core.Model

import com.google.gson.annotations.SerializedName
import com.symerex.passobank.Feature.Core.Enums.ItemHolderType
import com.symerex.passobank.UI.components.ab_recycler.interfaces.ABTypeInterface
import java.io.Serializable

/** A credit card's current-period transactions and the installment offers on them; shown as their header row. */
class CreditCardTransactionResponse(
    @SerializedName("TransactionList") val transactionList: List<TransactionListCard>?,
    @SerializedName("CampaignList") val campaignList: List<CampaignListModel>?
) : Serializable, ABTypeInterface {
    override fun getRecyclerType() = ItemHolderType.TRANSACTION_LIST_CREDIT_CARD_INFO
}
