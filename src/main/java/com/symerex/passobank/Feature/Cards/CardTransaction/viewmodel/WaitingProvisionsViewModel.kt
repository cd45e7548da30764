/*
 * Fetches the waiting-provisions tab's lists. Each method turns a TransactionRequest into a
 * request on the shared CardApplication service, passes it to call and returns whatever call
 * returns.
 */
package com.symerex.passobank.Feature.Cards.CardTransaction.viewmodel

import com.symerex.passobank.Feature.CardApplication.api.CardApplication
import com.symerex.passobank.Feature.Core.Base.BaseViewModel
import com.symerex.passobank.Feature.Core.Model.TransactionRequest
import com.symerex.passobank.Network.Client.ApiClient

/** The waiting-provisions tab: incoming transfers of prepaid and debit cards, a credit card's pending provisions. */
class WaitingProvisionsViewModel : BaseViewModel() {
    private val service = ApiClient.getInstance().createService(CardApplication::class.java)

    fun getTransactionList(request: TransactionRequest) = call(service.getTransactionList(request))

    fun getDebitTransactionList(request: TransactionRequest) = call(service.getDebitTransactionList(request))

    /**
     * Takes the same request type as the two list methods above, but sends it to the
     * pending-provisions service.
     */
    fun getPendingProvisionsList(request: TransactionRequest) = call(service.getPendingProvisions(request))
}
