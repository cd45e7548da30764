/*
 * Retrofit declarations of the e-pin calls: product listing by main category, a product check for
 * price and quantity limit, the purchase, the customer's phone number, and the start of soft OTP
 * validation.
 */
package com.symerex.passobank.Feature.Payment.EPinPayment.api

import com.symerex.passobank.Feature.Payment.EPinPayment.model.EPinModel
import com.symerex.passobank.Feature.SoftOtp.api.model.EPinSoftOtpStartActivationRequest
import com.symerex.passobank.Feature.SoftOtp.api.model.SoftOtpStartValidationResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Every call is a POST to a path relative to the Retrofit base URL; getCustomerInfo is the only
 * one without a body.
 */
interface EPinApi {
    @POST("epin/getproducts")
    fun getCategories(@Body request: EPinModel.GetProductsRequest): Call<EPinModel.GetProductsResponse>

    @POST("epin/checkproduct")
    fun checkProduct(@Body request: EPinModel.CheckProductRequest): Call<EPinModel.CheckProductResponse>

    @POST("epin/buyproduct")
    fun buyProduct(@Body request: EPinModel.BuyProductRequest): Call<EPinModel.BuyProductResponse>

    @POST("epin/customerinfo")
    fun getCustomerInfo(): Call<EPinModel.CustomerInfoResponse>

    @POST("softotp/startvalidation/epin")
    fun startEPinSoftOtpValidation(@Body request: EPinSoftOtpStartActivationRequest): Call<SoftOtpStartValidationResponse>
}
