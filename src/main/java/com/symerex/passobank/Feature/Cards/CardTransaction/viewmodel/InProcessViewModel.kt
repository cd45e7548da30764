/*
 * Enqueues the in-process tab's card calls and publishes their answers as this view model's state.
 * It does so through the call helper defined here, which SavedCardsViewModel also uses. Each
 * method is one CardApplication call, and the helper sets loading, then success with the body, or
 * an error.
 */
package com.symerex.passobank.Feature.Cards.CardTransaction.viewmodel

import com.symerex.passobank.Feature.CardApplication.api.CardApplication
import com.symerex.passobank.Feature.Core.Base.BaseViewModel
import com.symerex.passobank.Feature.Core.Model.CreditCardRequest
import com.symerex.passobank.Feature.Core.Model.MakeExpenseInstallmentRequest
import com.symerex.passobank.Feature.Core.Model.MakeExpenseInstallmentSimulateRequest
import com.symerex.passobank.Feature.Core.Model.TransactionRequest
import com.symerex.passobank.Network.Client.ApiClient
import com.symerex.passobank.Network.Client.Interfaces.ApiCallBack
import com.symerex.passobank.Network.Client.Models.Errors.ApiError
import retrofit2.Call

/** The in-process tab: a card's latest transactions and the installment conversion of a credit one. */
class InProcessViewModel : BaseViewModel() {
    private val service = ApiClient.getInstance().createService(CardApplication::class.java)

    fun getTransactionList(request: TransactionRequest) = call(service.getTransactionList(request))

    fun getDebitTransactionList(request: TransactionRequest) = call(service.getDebitTransactionList(request))

    fun getCreditCardInfo(request: CreditCardRequest) = call(service.getCreditCardInfo(request))

    /**
     * This maps to the service's cycle-transactions call.
     */
    fun getCreditCardTransaction(request: CreditCardRequest) = call(service.getCycleTransactions(request))

    fun creditCardMakeInstallmentSimulate(request: MakeExpenseInstallmentSimulateRequest) =
        call(service.getCreditCardMakeInstallmentSimulate(request))

    fun creditCardMakeInstallment(request: MakeExpenseInstallmentRequest) = call(service.getCreditCardMakeInstallment(request))
}

/** Loading, then the answer as success (an empty body as a plain error) or the call's error. */
internal fun <T> BaseViewModel.call(request: Call<T>) {
    // Loading is set before the call is queued, so observers see it before any answer.
    setLoadingState()
    request.enqueue(object : ApiCallBack<T>() {
        override fun onSuccess(data: T?) {
            // A successful answer with no body is published as an error with no ApiError, so
            // observers never get a null success.
            if (data == null) setErrorState() else setSuccessState(data)
        }

        // A failed call publishes the ApiError that the callback received.
        override fun onError(error: ApiError) {
            setErrorState(error)
        }
    })
}
