/*
 * Runs the same card-list request as CardListViewModel, plus a credit-application request, but
 * reports results to optional IServiceResult listeners instead of LiveData. Each method enqueues
 * one call. Its callback turns a null body into an ApiError before calling the listener's onError,
 * and for credits it does the same with a body flagged isError. A null listener means the result
 * is dropped silently. Both services are created once per instance from the shared ApiClient.
 */
package com.symerex.passobank.Feature.Cards.CardList.viewmodel

import com.symerex.passobank.Feature.CardApplication.api.CardApplication
import com.symerex.passobank.Feature.CardApplication.api.CreditApplication
import com.symerex.passobank.Feature.Core.Enums.ActionType
import com.symerex.passobank.Feature.Core.Model.Card
import com.symerex.passobank.Feature.Core.interfaces.IServiceResult
import com.symerex.passobank.Feature.FormEngine.entities.BaseARM
import com.symerex.passobank.Network.Client.ApiClient
import com.symerex.passobank.Network.Client.Interfaces.ApiCallBack
import com.symerex.passobank.Network.Client.Models.Errors.ApiError
import com.google.gson.JsonObject

/**
 * This class is used for the classes that are not using [androidx.lifecycle.LifecycleOwner] and invoke asynchronous api calls.
 * */
class PassoBankViewModelWithoutLifeCycleOwner(
    private val cardListener: IServiceResult<List<Card>>? = null,
    private val creditListener: IServiceResult<BaseARM>? = null
) {

    private var serviceCard: CardApplication = ApiClient.getInstance().createService(CardApplication::class.java)
    private var serviceCredit: CreditApplication = ApiClient.getInstance().createService(CreditApplication::class.java)

    fun getCardList(actionType: ActionType? = null) {
        val json = JsonObject()

        // Without an action type the request body is an empty JSON object with no ActionType
        // property.
        if(actionType != null)
            json.addProperty("ActionType", actionType.actionType)

        serviceCard.listCards(json).enqueue(object : ApiCallBack<List<Card>>() {
            override fun onSuccess(data: List<Card>?) {
                when (data) {
                    null -> {
                        // A null body carries no message, so an ApiError built with no argument is
                        // reported.
                        cardListener?.onError(ApiError.createErrorFromString())
                    }
                    else -> cardListener?.onSuccess(data)
                }
            }

            override fun onError(error: ApiError) {
                cardListener?.onError(error)
            }
        })
    }

    fun startCreditApplication() {
        serviceCredit.getWebCredits().enqueue(object : ApiCallBack<BaseARM>() {
            override fun onSuccess(data: BaseARM?) {
                if (data == null) {
                    creditListener?.onError(ApiError.createErrorFromString())
                } else if (data.isError) {
                    creditListener?.onError(ApiError.createErrorFromString(data.responseMessage))
                } else {
                    creditListener?.onSuccess(data)
                }
            }

            override fun onError(error: ApiError) {
                creditListener?.onError(error)
            }
        })
    }
}
