/*
 * Reads and rewrites the favourites list through QrApi and reports through the base view model's
 * loading, success and error states. The server keeps the list exactly as posted, so adding or
 * removing one code means sending the whole earlier list with that single change.
 */
package com.symerex.passobank.Feature.Qr.viewmodel

import com.symerex.passobank.Feature.Core.Base.BaseViewModel
import com.symerex.passobank.Feature.Qr.api.QrApi
import com.symerex.passobank.Feature.Qr.api.model.QrCode
import com.symerex.passobank.Feature.Qr.api.model.QrCodeList
import com.symerex.passobank.Network.Client.ApiClient
import com.symerex.passobank.Network.Client.Interfaces.ApiCallBack
import com.symerex.passobank.Network.Client.Models.Errors.ApiError
import com.symerex.passobank.Network.Client.Models.Pojo.ListFavouriteQrCodeRequest
import okhttp3.ResponseBody

/** The user's favourite QR codes: read, and stored again with one code added or removed. */
class QrFavoritesViewModel : BaseViewModel() {
    private val service: QrApi = ApiClient.getInstance().createService(QrApi::class.java)

    fun getQrCodeToFavourite(request: ListFavouriteQrCodeRequest) {
        setLoadingState()
        service.getFavourites(request).enqueue(object : ApiCallBack<QrCodeList>() {
            override fun onSuccess(data: QrCodeList?) {
                if (data == null) setErrorState() else setSuccessState(data)
            }

            override fun onError(error: ApiError) {
                setErrorState(error)
            }
        })
    }

    fun saveQrCodeToFavourite(list: QrCodeList?, qrCode: QrCode, add: Boolean) {
        // Drops every entry with the same QR string first, and a null list counts as empty. For
        // example, with [A, B], adding A with a new name sends [B, A], and removing A sends [B].
        val codes = list?.list.orEmpty().filter { it.qrCode != qrCode.qrCode }
        setLoadingState()
        service.saveFavourites(QrCodeList(if (add) codes + qrCode else codes)).enqueue(object : ApiCallBack<ResponseBody>() {
            override fun onSuccess(data: ResponseBody?) {
                if (data == null) setErrorState() else setSuccessState(data)
            }

            override fun onError(error: ApiError) {
                setErrorState(error)
            }
        })
    }
}
