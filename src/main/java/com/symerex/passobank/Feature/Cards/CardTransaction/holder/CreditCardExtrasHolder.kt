/*
 * Fills the four key/value rows of a statement header from a StatementInfoResponse, formatting the
 * two amounts in the statement's currency. Other item types are ignored and leave the rows as they
 * were.
 */
package com.symerex.passobank.Feature.Cards.CardTransaction.holder

import android.content.Context
import android.view.View
import com.symerex.passobank.Feature.Core.Enums.ItemHolderType
import com.symerex.passobank.Feature.Core.Model.StatementInfoResponse
import com.symerex.passobank.R
import com.symerex.passobank.UI.components.ABKeyValueTextView
import com.symerex.passobank.UI.components.ab_recycler.BaseHolder
import com.symerex.passobank.UI.components.ab_recycler.interfaces.ABRecyclerClickListener
import com.symerex.passobank.UI.core.extensions.convertToMoney

/** The header of a statement: its date, last payment date, total and minimum amounts. */
class CreditCardExtrasHolder(itemView: View) : BaseHolder(itemView) {
    override fun getLayoutID() = R.layout.credit_card_extras_row

    override fun getViewType() = ItemHolderType.CREDIT_CARD_EXTRA_INFO

    override fun loadItems(context: Context?, item: Any?, position: Int, extraData: HashMap<String, Any>?, listener: ABRecyclerClickListener?) {
        if (item !is StatementInfoResponse) return
        // With no currency code the amounts are formatted with "TL". A null amount is not
        // formatted and shows as empty.
        val currency = item.currencyCode ?: "TL"
        row(R.id.statementDateView, R.string.statement_date_label, item.statementDate)
        row(R.id.lastPaymentDateView, R.string.last_payment_date_label, item.lastPaymentDate)
        row(R.id.totalAmountView, R.string.statement_total_label, item.totalAmount?.convertToMoney(currency))
        row(R.id.minAmountView, R.string.statement_min_label, item.minAmount?.convertToMoney(currency))
    }

    /**
     * Each row gets its label from the string resource and its value as given, with null shown as
     * an empty string.
     */
    private fun row(id: Int, key: Int, value: String?) = itemView.findViewById<ABKeyValueTextView>(id).apply {
        setKey(itemView.context.getString(key))
        setValue(value ?: "")
    }
}
