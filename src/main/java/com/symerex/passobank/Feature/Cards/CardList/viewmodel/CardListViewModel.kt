/*
 * Fetches a card list over the network and publishes it to observers. getCardList first sets a
 * loading state, then sends a JSON body that carries ActionType only when one is given. On a
 * response it sets either an error state, or a success state and the same list in mutableCards.
 * selectedCard lives in the companion object, so one chosen card is shared across instances and
 * with other screens.
 */
package com.symerex.passobank.Feature.Cards.CardList.viewmodel

import androidx.lifecycle.MutableLiveData
import com.symerex.passobank.Feature.CardApplication.api.CardApplication
import com.symerex.passobank.Feature.Core.Base.BaseViewModel
import com.symerex.passobank.Feature.Core.Enums.ActionType
import com.symerex.passobank.Feature.Core.Model.Card
import com.symerex.passobank.Network.Client.ApiClient
import com.symerex.passobank.Network.Client.Interfaces.ApiCallBack
import com.symerex.passobank.Network.Client.Models.Errors.ApiError
import com.google.gson.JsonObject

class CardListViewModel : BaseViewModel() {

    var mutableCards = MutableLiveData<List<Card>>()

    private var service: CardApplication = ApiClient.getInstance().createService(CardApplication::class.java)

    fun getCardList(actionType: ActionType? = null) {
        setLoadingState()

        val json = JsonObject()

        if(actionType != null)
            json.addProperty("ActionType", actionType.actionType)

        service.listCards(json).enqueue(object : ApiCallBack<List<Card>>() {
            override fun onSuccess(data: List<Card>?) {
                when (data) {
                    // A null body counts as an error even though the call itself returned.
                    null -> setErrorState()
                    else -> {
                        setSuccessState(data)
                        mutableCards.value = data
                    }
                }
            }

            override fun onError(error: ApiError) {
                setErrorState(error)
            }
        })
    }

    companion object {
        var selectedCard = MutableLiveData<Card>()
    }
}
