/*
 * Runs the approval screen's network calls and publishes Loading, Error or Success on one
 * LiveData. The shared call helper turns a null body or an API error into State.Error, so each
 * chained step runs only on real data. The setup call nests three requests and emits one combined
 * answer, while the payment call emits the raw response body.
 */
package com.symerex.passobank.Feature.Qr.viewmodel

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.symerex.passobank.Feature.CardApplication.api.CardApplication
import com.symerex.passobank.Feature.Core.Enums.ActionType
import com.symerex.passobank.Feature.Core.Model.Card
import com.symerex.passobank.Feature.Core.Model.State
import com.symerex.passobank.Feature.Qr.api.QrApi
import com.symerex.passobank.Feature.Qr.api.model.QrPaymentRequest
import com.symerex.passobank.Network.Client.ApiClient
import com.symerex.passobank.Network.Client.Interfaces.ApiCallBack
import com.symerex.passobank.Network.Client.Models.Errors.ApiError
import com.symerex.passobank.Network.Client.Models.Pojo.EftPurposeAndSpotCreditOptionResponse
import com.symerex.passobank.Network.Client.Models.Pojo.EftPurposesResponse
import com.symerex.passobank.Network.Client.Models.Pojo.PayWithSpotCreditOptionRequest
import com.symerex.passobank.Network.Client.Models.Pojo.PayWithSpotCreditOptionResponse
import okhttp3.ResponseBody

/** The QR payment's calls (EFT purposes, spot credit option and cards, payment), published as [state]. */
class QrApproveTransactionViewModel(private val owner: LifecycleOwner) {
    /**
     * postValue can be called from any thread, but values posted before the main thread handles
     * them merge, so observers may see only the last one.
     */
    val state = MutableLiveData<State>()
    private val service: QrApi = ApiClient.getInstance().createService(QrApi::class.java)
    private val cardService: CardApplication = ApiClient.getInstance().createService(CardApplication::class.java)

    /**
     * Builds one callback per request, with onSuccess as the continuation. A failure at any step
     * stops the chain with a single Error, and no later request is sent.
     */
    private fun <T> call(onSuccess: (T) -> Unit) = object : ApiCallBack<T>() {
        override fun onSuccess(data: T?) {
            if (data == null) state.postValue(State.Error(null)) else onSuccess(data)
        }

        override fun onError(error: ApiError) {
            state.postValue(State.Error(error))
        }
    }

    /** Purposes, then the spot-credit option for the amount, then the cards (their balances): one answer. */
    fun getEftPurposesAndpayWithSpotCreditOption(request: PayWithSpotCreditOptionRequest) {
        state.postValue(State.Loading)
        service.getEftPurposes().enqueue(call<EftPurposesResponse> { purposes ->
            service.payWithSpotCreditOption(request).enqueue(call<PayWithSpotCreditOptionResponse> { option ->
                val body = JsonObject().apply { addProperty("ActionType", ActionType.SendMoneyWithQR.actionType) }
                cardService.listCards(body).enqueue(call<List<Card>> {
                    // Emits once, only after all three requests have succeeded, bundling the
                    // purposes, the credit option and the cards into one response object.
                    state.postValue(State.Success(EftPurposeAndSpotCreditOptionResponse(purposes, option, it)))
                })
            })
        })
    }

    fun qrPayment(context: Context, request: QrPaymentRequest) {
        state.postValue(State.Loading)
        service.qrPayment(request).enqueue(call<ResponseBody> { state.postValue(State.Success(it)) })
    }
}
