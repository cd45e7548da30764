package com.symerex.passobank.Feature.Credit.viewmodel

import com.symerex.passobank.Feature.CardApplication.api.CreditApplication
import com.symerex.passobank.Feature.Core.interfaces.IServiceResult
import com.symerex.passobank.Feature.Qr.api.model.CreditPreApprovedApplicationRequest
import com.symerex.passobank.Feature.Qr.api.model.CreditPreApprovedApplicationResponse
import com.symerex.passobank.Network.Client.ApiClient
import com.symerex.passobank.Network.Client.Interfaces.ApiCallBack
import com.symerex.passobank.Network.Client.Models.Errors.ApiError
import java.lang.ref.WeakReference

/**
 * The listener is held weakly so a pending request does not keep the caller alive; if it has been
 * collected, results are dropped silently.
 */
class SpotCreditViewModel(responseListener: IServiceResult<CreditPreApprovedApplicationResponse>) {
    val listener = WeakReference(responseListener)
    private var service = ApiClient.getInstance().createService(CreditApplication::class.java)

    /**
     * No loading state is sent here; the listener only hears the final success or error.
     */
    fun creditPreApprovedApplication(request:CreditPreApprovedApplicationRequest){
        service.creditPreApprovedApplication(request).enqueue(object :ApiCallBack<CreditPreApprovedApplicationResponse>(){
            override fun onSuccess(data: CreditPreApprovedApplicationResponse?) {
                data?.let {
                    setSuccessState(it)
                } ?: kotlin.run {
                    // A null body is turned into an ApiError built from a string so the listener
                    // always receives an error object.
                    setErrorState(ApiError.createErrorFromString())
                }
            }

            override fun onError(error: ApiError) {
                setErrorState(error)
            }

        })
    }

    /**
     * Does nothing once the weak listener has been cleared.
     */
    fun setSuccessState(data:CreditPreApprovedApplicationResponse){
        listener.get()?.onSuccess(data)
    }

    fun setErrorState(error: ApiError) {
        listener.get()?.onError(error)
    }
}
