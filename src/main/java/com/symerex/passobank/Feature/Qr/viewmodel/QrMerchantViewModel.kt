/*
 * Sends a scanned QR string to the merchant endpoint and reports Loading, then either Success with
 * the merchant response or Error. A successful call with an empty body is turned into Error, so
 * every Success from here carries data. The response's amount tells callers whether the code fixes
 * the payment amount.
 */
package com.symerex.passobank.Feature.Qr.viewmodel

import com.symerex.passobank.Feature.Core.Base.BaseViewModel
import com.symerex.passobank.Feature.Qr.api.QrApi
import com.symerex.passobank.Feature.Qr.api.model.MerchantQrCodeRequest
import com.symerex.passobank.Feature.Qr.api.model.MerchantQrCodeResponse
import com.symerex.passobank.Network.Client.ApiClient
import com.symerex.passobank.Network.Client.Interfaces.ApiCallBack
import com.symerex.passobank.Network.Client.Models.Errors.ApiError

/** Looks up the merchant of a scanned QR code. */
class QrMerchantViewModel : BaseViewModel() {
    private val service: QrApi = ApiClient.getInstance().createService(QrApi::class.java)

    fun getMerchantQrCode(request: MerchantQrCodeRequest) {
        setLoadingState()
        service.getMerchantQrCode(request).enqueue(object : ApiCallBack<MerchantQrCodeResponse>() {
            override fun onSuccess(data: MerchantQrCodeResponse?) {
                if (data == null) setErrorState() else setSuccessState(data)
            }

            override fun onError(error: ApiError) {
                setErrorState(error)
            }
        })
    }
}
