/*
 * Wraps the card-related backend calls and publishes each outcome through the state setters
 * inherited from BaseViewModel. Every call sets the loading state first and later sets either a
 * success state carrying a payload or an error state. Card info and Visa order calls go through a
 * service object built by ApiClient, whose callbacks split into onSuccess and onError. Restriction
 * read and write instead post hand-built JSON strings to CommonManager's networking under an
 * operation key and inspect the raw response text. All calls report through the same setters, so
 * observers tell results apart by payload type: CardInfoResponse, CardRestrictionInfoResponse,
 * Boolean, VisaOrderSaveResponse or VisaOrderGetResponse.
 */
package com.symerex.passobank.Feature.Cards.CardInfo.viewmodel

import com.symerex.common.CommonManager
import com.symerex.common.data.utils.GsonProvider
import com.symerex.passobank.Feature.CardApplication.api.CardApplication
import com.symerex.passobank.Feature.Core.Base.BaseViewModel
import com.symerex.passobank.Feature.Core.Model.CardInfoRequest
import com.symerex.passobank.Feature.Core.Model.CardInfoResponse
import com.symerex.passobank.Feature.Core.Model.CardRestrictionInfoResponse
import com.symerex.passobank.Feature.Topup.model.VisaOrderGetRequest
import com.symerex.passobank.Feature.Topup.model.VisaOrderGetResponse
import com.symerex.passobank.Feature.Topup.model.VisaOrderSaveRequest
import com.symerex.passobank.Feature.Topup.model.VisaOrderSaveResponse
import com.symerex.passobank.Network.Client.ApiClient
import com.symerex.passobank.Network.Client.Interfaces.ApiCallBack
import com.symerex.passobank.Network.Client.Models.Errors.ApiError
import com.symerex.passobank.UI.core.extensions.hasApiErrorCode

class CardInfoViewModel :  BaseViewModel() {

    /**
     * Created once per view model and shared by every service-based call below.
     */
    private val service : CardApplication = ApiClient.instance.createService(
        CardApplication::class.java)

    fun getCardInfo(cardInfoRequest: CardInfoRequest){
        setLoadingState()

        service.getCardInfo(cardInfoRequest).enqueue(object : ApiCallBack<CardInfoResponse>(){
            override fun onSuccess(data: CardInfoResponse?) {
                // A successful call with a null body still counts as a failure and sets an error
                // state with no ApiError attached.
                if(data == null) {
                    setErrorState()
                } else {
                    setSuccessState(data)
                }
            }

            override fun onError(error: ApiError) {
                setErrorState(error)
            }

        })
    }

    fun getRestrictionInfo(cardNo : String){
        setLoadingState()

        // The card number is JSON-encoded so it cannot break out of the request body
        CommonManager.getNetworking()?.postData("CARD_RESTRICTION_INFO", "{\"cardNumber\":${GsonProvider.getGson().toJson(cardNo)}}"){
            response: String ->
            if (response.hasApiErrorCode()) {
                val networkError = GsonProvider.getGson().fromJson(response, com.symerex.common.data.models.Error::class.java)
                val error = ApiError(com.symerex.passobank.Network.Client.Models.Errors.Error.createErrorFromString(networkError.code, networkError.message))
                setErrorState(error)
            } else {
                // A body that does not parse as CardRestrictionInfoResponse is caught here and
                // turned into a plain error state instead of throwing inside the network callback.
                try {
                    val data = GsonProvider.getGson().fromJson(response, CardRestrictionInfoResponse::class.java)
                    setSuccessState(data)
                } catch (e :Exception) {
                    setErrorState()
                }
            }
        }
    }

    fun setRestriction( cardNo: String, value: Boolean){
        setLoadingState()

        // The card number is JSON-encoded so it cannot break out of the request body
        CommonManager.getNetworking()?.postData("CARD_SET_RESTRICTION", "{\"cardNumber\":${GsonProvider.getGson().toJson(cardNo)},\"AllowedInternet\":\"${value}\"}"){
            response: String ->
            if (response.hasApiErrorCode()) {
                // Only a bare error state is set here; the server's code and message are not
                // forwarded, unlike in getRestrictionInfo.
                setErrorState()
            } else {
                // The response body is not parsed; the requested value is reported back
                setSuccessState(value)
            }
        }
    }

    /**
     * Both ids may be null and are copied into the request unchecked; the success payload is the
     * VisaOrderSaveResponse.
     */
    fun saveVisaOrderFromSavedCard(cardNo: String?, paymentCardId: String?) {

        setLoadingState()

        val request = VisaOrderSaveRequest()
        request.cardNo = cardNo
        request.paymentCardId = paymentCardId

        service.saveVisaOrder(request)
            .enqueue(object : ApiCallBack<VisaOrderSaveResponse?>() {
                override fun onSuccess(data: VisaOrderSaveResponse?) {
                    if (data == null) {
                        setErrorState()
                    } else {
                        setSuccessState(data)
                    }
                }

                override fun onError(error: ApiError) {
                    setErrorState(error)
                }
            })
    }

    fun saveVisaOrderFromOtherCard() {

    }

    /**
     * Sends a request carrying only the card number; a non-null VisaOrderGetResponse becomes the
     * success payload.
     */
    fun getVisaOrder(cardNo: String) {
        setLoadingState()

        val request = VisaOrderGetRequest()
        request.cardNo = cardNo

        service.getVisaOrder(request)
            .enqueue(object : ApiCallBack<VisaOrderGetResponse?>() {
                override fun onSuccess(data: VisaOrderGetResponse?) {
                    if (data == null) {
                        setErrorState()
                    } else {
                        setSuccessState(data)
                    }
                }

                override fun onError(error: ApiError) {
                    setErrorState(error)
                }
            })
    }

    fun cancelVisaOrder(cardNo: String) {

        setLoadingState()
    }
}
