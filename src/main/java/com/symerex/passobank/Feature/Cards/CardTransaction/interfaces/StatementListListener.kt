package com.symerex.passobank.Feature.Cards.CardTransaction.interfaces

import com.symerex.passobank.Feature.Core.Model.StatementInfoResponse

/** Hears the statement periods a credit card's statement tab loaded. */
interface StatementListListener {
    fun onStatementListArrived(list: List<StatementInfoResponse>)
}
