/*
 * Declares the Retrofit endpoints that the QR view models call. Each one is a POST with a JSON
 * body and returns a Call for the caller to enqueue. The merchant lookup, the favourites read and
 * write, the EFT purposes, the spot-credit option and the payment are separate requests, so
 * callers chain them themselves.
 */
package com.symerex.passobank.Feature.Qr.api

import com.google.gson.JsonObject
import com.symerex.passobank.Feature.Qr.api.model.MerchantQrCodeRequest
import com.symerex.passobank.Feature.Qr.api.model.MerchantQrCodeResponse
import com.symerex.passobank.Feature.Qr.api.model.QrCodeList
import com.symerex.passobank.Feature.Qr.api.model.QrPaymentRequest
import com.symerex.passobank.Network.Client.Models.Pojo.EftPurposesResponse
import com.symerex.passobank.Network.Client.Models.Pojo.ListFavouriteQrCodeRequest
import com.symerex.passobank.Network.Client.Models.Pojo.PayWithSpotCreditOptionRequest
import com.symerex.passobank.Network.Client.Models.Pojo.PayWithSpotCreditOptionResponse
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/** The QR payment service. */
interface QrApi {
    @POST("qrcode/merchant")
    fun getMerchantQrCode(@Body request: MerchantQrCodeRequest): Call<MerchantQrCodeResponse>

    @POST("qrcode/favourites")
    fun getFavourites(@Body request: ListFavouriteQrCodeRequest): Call<QrCodeList>

    /** Stores the whole favourites list as given. */
    @POST("qrcode/savefavourites")
    fun saveFavourites(@Body request: QrCodeList): Call<ResponseBody>

    /**
     * The default empty JsonObject lets callers leave out the argument; it goes out as an empty
     * JSON object.
     */
    @POST("qrcode/eftpurposes")
    fun getEftPurposes(@Body body: JsonObject = JsonObject()): Call<EftPurposesResponse>

    @POST("qrcode/paywithspotcreditoption")
    fun payWithSpotCreditOption(@Body request: PayWithSpotCreditOptionRequest): Call<PayWithSpotCreditOptionResponse>

    /**
     * Answers with a raw ResponseBody, so callers learn only whether the payment succeeded or
     * failed.
     */
    @POST("qrcode/payment")
    fun qrPayment(@Body request: QrPaymentRequest): Call<ResponseBody>
}
