/*
 * Sends top-up, application payment and visa requests through one service built from
 * CardApplication, and turns each reply into the base view model's loading, success or error
 * state. Every method sets loading first, enqueues the call asynchronously, and then sets success
 * with the body. It sets error when the body is null or the call fails. All three share one state,
 * so a later call's result replaces an earlier one.
 */
package com.symerex.passobank.Feature.Topup.viewmodel

import com.symerex.passobank.Feature.CardApplication.api.CardApplication
import com.symerex.passobank.Feature.Core.Base.BaseViewModel
import com.symerex.passobank.Feature.Core.Model.TopupRequest
import com.symerex.passobank.Feature.Core.Model.VisaRequest
import com.symerex.passobank.Feature.Core.Model.VisaResponse
import com.symerex.passobank.Network.Client.ApiClient
import com.symerex.passobank.Network.Client.Interfaces.ApiCallBack
import com.symerex.passobank.Network.Client.Models.Errors.ApiError
import com.google.gson.JsonObject
import okhttp3.ResponseBody

class TopupViewModel : BaseViewModel() {
    /**
     * Created once per view model and reused by all three calls.
     */
    private var service = ApiClient.instance.createService(CardApplication::class.java)

    fun topup(request: TopupRequest) {
        setLoadingState()
        service.topup(request).enqueue(object : ApiCallBack<ResponseBody>() {
            override fun onSuccess(data: ResponseBody?) {
                // A null body counts as failure and sets the error state without an ApiError.
                data?.let {
                    setSuccessState(data)
                } ?: setErrorState()
            }

            override fun onError(error: ApiError) {
                setErrorState(error)
            }
        })
    }


    fun applicationPayment(parameters: JsonObject) {
        setLoadingState()
        // Follows the same flow as topup, but sends a caller-built JsonObject through topupJson.
        service.topupJson(parameters).enqueue(object : ApiCallBack<ResponseBody>() {
            override fun onSuccess(data: ResponseBody?) {
                data?.let {
                    setSuccessState(data)
                } ?: setErrorState()
            }

            override fun onError(error: ApiError) {
                setErrorState(error)
            }
        })
    }

    fun visa(request: VisaRequest) {
        setLoadingState()
        service.visa(request).enqueue(object : ApiCallBack<VisaResponse>() {
            override fun onSuccess(data: VisaResponse?) {
                data?.let {
                    // The parsed VisaResponse is the success value here, whereas the two calls
                    // above hand over the raw ResponseBody.
                    setSuccessState(data)
                } ?: setErrorState()
            }

            override fun onError(error: ApiError) {
                setErrorState(error)
            }
        })
    }

}
