/*
 * Wraps three credit calls of the CreditApplication service, and each one follows the same
 * pattern: mark the inherited view-model state as loading, enqueue the call, then set it to
 * success with the response or to error. A successful call whose body is null is treated as an
 * error that carries no ApiError. A failed call passes its ApiError on. The methods are
 * independent of one another, but all of them report through the same inherited setters.
 */
package com.symerex.passobank.Feature.Credit.viewmodel

import com.symerex.passobank.Feature.CardApplication.api.CreditApplication
import com.symerex.passobank.Feature.Core.Base.BaseViewModel
import com.symerex.passobank.Feature.Core.Model.CreditCampaignIntervalListResponse
import com.symerex.passobank.Feature.Core.Model.PeriodListResponse
import com.symerex.passobank.Feature.Core.Model.WebCreditCalculationRequest
import com.symerex.passobank.Feature.Core.Model.WebCreditPeriodRequest
import com.symerex.passobank.Feature.Core.Model.WebCreditPlanResponse
import com.symerex.passobank.Network.Client.ApiClient
import com.symerex.passobank.Network.Client.Interfaces.ApiCallBack
import com.symerex.passobank.Network.Client.Models.Errors.ApiError

class CreditApplicationViewModel: BaseViewModel() {
    /**
     * Created once for each view model and reused by all three requests.
     */
    private var service = ApiClient.getInstance().createService(CreditApplication::class.java)

    fun getCreditCampaignIntervalList(){
        // Loading is set before the call is enqueued, so it always comes before the success or
        // error state for that call.
        setLoadingState()
        service.getCreditCampaignIntervallist().enqueue(object :ApiCallBack<CreditCampaignIntervalListResponse>(){
            override fun onSuccess(data: CreditCampaignIntervalListResponse?) {
                // A successful call with an empty body falls back to setErrorState() with no
                // ApiError, so observers get no server message in that case.
                data?.let {
                    setSuccessState(it)
                } ?: kotlin.run {
                    setErrorState()
                }
            }

            override fun onError(error: ApiError) {
                setErrorState(error)
            }

        })
    }

    /**
     * The request carries the parameters for which the period list is fetched.
     */
    fun getInstallmentCount(request: WebCreditPeriodRequest){
        setLoadingState()
        service.getPeriodList(request).enqueue(object : ApiCallBack<PeriodListResponse>(){
            override fun onSuccess(data: PeriodListResponse?) {
                data?.let {
                    setSuccessState(it)
                } ?: kotlin.run {
                    setErrorState()
                }
            }

            override fun onError(error: ApiError) {
                setErrorState(error)
            }
        })
    }

    fun calculateCredit(request:WebCreditCalculationRequest){
        setLoadingState()
        // The response is the plan computed for the given request, handled the same way as the two
        // calls above.
        service.getCalculationCredit(request).enqueue(object :ApiCallBack<WebCreditPlanResponse>(){
            override fun onSuccess(data: WebCreditPlanResponse?) {
                data?.let {
                    setSuccessState(it)
                } ?: kotlin.run {
                    setErrorState()
                }
            }

            override fun onError(error: ApiError) {
                setErrorState(error)
            }

        })
    }
}
