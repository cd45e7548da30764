/*
 * Each method here enqueues one CardApplication call through the shared call helper. The helper
 * publishes loading, then the answer or an error, as this view model's state.
 */
package com.symerex.passobank.Feature.Cards.CardStorage.viewmodel

import com.symerex.passobank.Feature.CardApplication.api.CardApplication
import com.symerex.passobank.Feature.Cards.CardTransaction.viewmodel.call
import com.symerex.passobank.Feature.Core.Base.BaseViewModel
import com.symerex.passobank.Feature.Topup.model.VisaOrderGetRequest
import com.symerex.passobank.Feature.Topup.model.VisaOrderSaveRequest
import com.symerex.passobank.Network.Client.ApiClient

/** Saved cards: listing, deleting, saving the last paying card, and a card's automatic Visa order. */
class SavedCardsViewModel : BaseViewModel() {
    private val service = ApiClient.getInstance().createService(CardApplication::class.java)

    fun getSavedCards() = call(service.getSavedCards())

    fun deleteSavedCard(token: String) = call(service.deleteSavedCard(token))

    fun saveStoredCard() = call(service.saveStoredCard())

    /**
     * Only the card number is set on the get request.
     */
    fun getVisaOrder(cardNo: String) = call(service.getVisaOrder(VisaOrderGetRequest().apply { this.cardNo = cardNo }))

    /**
     * The transId argument is sent as the request's paymentCardId, alongside the card number.
     */
    fun saveVisaOrder(cardNo: String, transId: String) =
        call(service.saveVisaOrder(VisaOrderSaveRequest().apply { this.cardNo = cardNo; paymentCardId = transId }))
}
