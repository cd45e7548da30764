/*
 * Binds one transaction row from either a TransactionListResponse or a TransactionListCard,
 * filling in the description, date and amount. Only the second kind gets a click listener, which
 * passes the item and this row's position to the ABRecyclerClickListener.
 */
package com.symerex.passobank.Feature.Cards.CardTransaction.holder

import android.content.Context
import android.view.View
import android.widget.TextView
import com.symerex.passobank.Feature.Core.Enums.ItemHolderType
import com.symerex.passobank.Feature.Core.Model.TransactionListCard
import com.symerex.passobank.Feature.Core.Model.TransactionListResponse
import com.symerex.passobank.R
import com.symerex.passobank.UI.components.ab_recycler.BaseHolder
import com.symerex.passobank.UI.components.ab_recycler.interfaces.ABRecyclerClickListener
import com.symerex.passobank.UI.core.extensions.convertToMoney
import com.symerex.passobank.UI.core.extensions.formatDate

/**
 * A transaction row. Only a credit card's rows are clickable (their installment offer); the
 * position handed on is the row's position in the list.
 */
class CardTransactionsHolder(itemView: View) : BaseHolder(itemView) {
    override fun getLayoutID() = R.layout.card_transaction_row

    override fun getViewType() = ItemHolderType.TRANSACTION_LIST

    override fun loadItems(context: Context?, item: Any?, position: Int, extraData: HashMap<String, Any>?, listener: ABRecyclerClickListener?) {
        val description = itemView.findViewById<TextView>(R.id.transactionDescriptionText)
        val date = itemView.findViewById<TextView>(R.id.transactionDateText)
        val amount = itemView.findViewById<TextView>(R.id.transactionAmountText)
        // Holders are reused, so the listener that an earlier card row set is cleared before
        // binding. A TransactionListResponse row then stays without one.
        itemView.setOnClickListener(null)
        // Any other item type leaves the three texts as they were.
        when (item) {
            is TransactionListResponse -> {
                description.text = item.txnDesc
                // A missing date shows as empty text instead of going through formatDate.
                date.text = item.txnDate?.formatDate() ?: ""
                amount.text = item.amount.convertToMoney()
            }
            is TransactionListCard -> {
                description.text = item.description
                date.text = item.transactionDate
                // A missing amount shows as zero: a null amount is formatted as money from 0.0.
                amount.text = (item.amount ?: 0.0).convertToMoney()
                itemView.setOnClickListener { listener?.onABRecyclerItemClick(item, position) }
            }
        }
    }
}
