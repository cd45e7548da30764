/*
 * Shows the card limit above a credit card's transactions. The limit is not read from the row's
 * item but asked of the CardInformationListener passed in extraData under
 * "card_information_listener".
 */
package com.symerex.passobank.Feature.Cards.CardTransaction.holder

import android.content.Context
import android.view.View
import com.symerex.passobank.Feature.Cards.CardTransaction.interfaces.CardInformationListener
import com.symerex.passobank.Feature.Core.Enums.ItemHolderType
import com.symerex.passobank.Feature.Core.Model.CreditCardTransactionResponse
import com.symerex.passobank.R
import com.symerex.passobank.UI.components.ABKeyValueTextView
import com.symerex.passobank.UI.components.ab_recycler.BaseHolder
import com.symerex.passobank.UI.components.ab_recycler.interfaces.ABRecyclerClickListener
import com.symerex.passobank.UI.core.extensions.convertToMoney

/** The header of a credit card's transactions: the card limit, from the "card_information_listener" extra. */
class CreditCardTransactionsInfoHolder(itemView: View) : BaseHolder(itemView) {
    override fun getLayoutID() = R.layout.credit_card_transactions_info_row

    override fun getViewType() = ItemHolderType.TRANSACTION_LIST_CREDIT_CARD_INFO

    override fun loadItems(context: Context?, item: Any?, position: Int, extraData: HashMap<String, Any>?, listener: ABRecyclerClickListener?) {
        // The item is checked only for its type; none of its fields is read.
        if (item !is CreditCardTransactionResponse) return
        // A missing extra, an extra of another type or a null limit all give empty text.
        val limit = (extraData?.get("card_information_listener") as? CardInformationListener)?.getCardLimit()
        itemView.findViewById<ABKeyValueTextView>(R.id.cardLimitKeyValueView).apply {
            setKey(itemView.context.getString(R.string.card_limit_label))
            setValue(limit?.convertToMoney() ?: "")
        }
    }
}
