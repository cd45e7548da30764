/*
 * Fetches a card's transaction lists and a credit card's statements. Each method builds the
 * matching request on the shared CardApplication service, passes it to call and returns whatever
 * call returns.
 */
package com.symerex.passobank.Feature.Cards.CardTransaction.viewmodel

import android.content.Context
import com.symerex.passobank.Feature.CardApplication.api.CardApplication
import com.symerex.passobank.Feature.Core.Base.BaseViewModel
import com.symerex.passobank.Feature.Core.Model.CreditCardRequest
import com.symerex.passobank.Feature.Core.Model.StatementTransactionRequest
import com.symerex.passobank.Feature.Core.Model.TransactionRequest
import com.symerex.passobank.Network.Client.ApiClient

/** The statement tab: outgoing transfers of prepaid and debit cards, a credit card's statements. */
class StatementViewModel : BaseViewModel() {
    /**
     * One service instance per view model, taken from the shared ApiClient and reused by every
     * method below.
     */
    private val service = ApiClient.getInstance().createService(CardApplication::class.java)

    fun getTransactionList(request: TransactionRequest) = call(service.getTransactionList(request))

    fun getDebitTransactionList(context: Context, request: TransactionRequest) = call(service.getDebitTransactionList(request))

    fun getStatement(request: CreditCardRequest) = call(service.getStatement(request))

    fun getStatementTransaction(request: StatementTransactionRequest) = call(service.getStatementTransaction(request))
}
