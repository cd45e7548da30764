/*
 * Drives an e-pin purchase screen: it loads product categories, checks a product, fetches customer
 * info and the card list, and buys a product. Each call goes asynchronously through a service
 * built by the shared ApiClient. Its callbacks report through the inherited state setters: success
 * with the response object, or error with the ApiError, or with no error when the body is null.
 * Buying is a chain in which validateSoftOtp opens a server-side soft OTP validation and runs the
 * device check through SoftOtpProvider. Only if that check succeeds does buyProduct send the
 * purchase with the returned request id.
 */
package com.symerex.passobank.Feature.Payment.EPinPayment.viewmodel

import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.symerex.passobank.Feature.CardApplication.api.CardApplication
import com.symerex.passobank.Feature.Core.Base.BaseViewModel
import com.symerex.passobank.Feature.Core.Enums.ActionType
import com.symerex.passobank.Feature.Core.Model.Card
import com.symerex.passobank.Feature.Payment.EPinPayment.api.EPinApi
import com.symerex.passobank.Feature.Payment.EPinPayment.model.EPinModel
import com.symerex.passobank.Feature.SoftOtp.SoftOtpProvider
import com.symerex.passobank.Feature.SoftOtp.api.model.EPinSoftOtpStartActivationRequest
import com.symerex.passobank.Feature.SoftOtp.api.model.PassoligSoftOtpStartValidationType
import com.symerex.passobank.Feature.SoftOtp.api.model.SoftOtpStartValidationResponse
import com.symerex.passobank.Network.Client.ApiClient
import com.symerex.passobank.Network.Client.Interfaces.ApiCallBack
import com.symerex.passobank.Network.Client.Models.Errors.ApiError
import com.symerex.softotp.SoftOtpManager
import com.google.gson.JsonObject

class EPinViewModel : BaseViewModel() {

    /**
     * Replaced with the response's category list only after a non-null category response, right
     * after the success state is set.
     */
    var categories = MutableLiveData<List<EPinModel.Categories>>()

    var price: Double? = null
    var customerPhoneNumber: String? = null
    var maxQuantity: Int? = null
    /**
     * Filled only by a successful getCards response, so reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var cards:List<Card>

    private var service: EPinApi = ApiClient.getInstance().createService(EPinApi::class.java)
    private val cardService: CardApplication = ApiClient.getInstance().createService(CardApplication::class.java)

    fun getCategoryList(mainCategory: Int = 1) {
        setLoadingState()

        val request = EPinModel.GetProductsRequest(mainCategory)
        service.getCategories(request = request)
                .enqueue(object : ApiCallBack<EPinModel.GetProductsResponse>() {
                    override fun onSuccess(data: EPinModel.GetProductsResponse?) {
                        // A null body counts as a failure, but no ApiError is passed.
                        if (data == null) {
                            setErrorState()
                        }
                        else {
                            setSuccessState(data)
                            categories.value = data.categories

                        }
                    }

                    override fun onError(error: ApiError) {
                        setErrorState(error)
                    }
                })
    }

    /**
     * Unlike getCategoryList and getCards, this does not enter loading state first, so the
     * previous state stays until the response arrives.
     */
    fun checkProduct(gameCode: String) {
        val request = EPinModel.CheckProductRequest(gameCode)
        service.checkProduct(request = request)
                .enqueue(object : ApiCallBack<EPinModel.CheckProductResponse>() {
                    override fun onSuccess(data: EPinModel.CheckProductResponse?) {
                        if (data == null) {
                            setErrorState()
                        }
                        else {
                            setSuccessState(data)
                        }
                    }

                    override fun onError(error: ApiError) {
                        setErrorState(error)
                    }
                })
    }

    fun buyProduct(context: Context, buyProductRequest: EPinModel.BuyProductRequest) {
        setLoadingState()
        // The purchase request is sent only from inside this callback, so nothing is bought unless
        // soft OTP validation reported success.
        validateSoftOtp(context, buyProductRequest) {
            success, error, requestId ->
            if (!success) {
                setErrorState(error)
            } else {

                // Writes the validated session id into the caller's request object itself, so that
                // object keeps the id after this call.
                buyProductRequest.softOtpRequestId = requestId

                service.buyProduct(request = buyProductRequest)
                        .enqueue(object : ApiCallBack<EPinModel.BuyProductResponse>() {
                            override fun onSuccess(data: EPinModel.BuyProductResponse?) {
                                if (data == null) {
                                    setErrorState()
                                }
                                else {
                                    setSuccessState(data)
                                }
                            }

                            override fun onError(error: ApiError) {
                                setErrorState(error)
                            }
                        })
            }            }
        }

    /**
     * Stores the phone number only on a non-null response, and does not set loading state
     * beforehand.
     */
    fun getCustomerInfo() {
        service.getCustomerInfo()
                .enqueue(object : ApiCallBack<EPinModel.CustomerInfoResponse>() {
                    override fun onSuccess(data: EPinModel.CustomerInfoResponse?) {
                        if (data == null) {
                            setErrorState()
                        }
                        else {
                            setSuccessState(data)
                            customerPhoneNumber = data.customerPhoneNumber

                        }
                    }
                    override fun onError(error: ApiError) {
                        setErrorState(error)
                    }
                })
    }
    fun getCards() {
        setLoadingState()

        val jsonObject = JsonObject()
        // The card list is requested with the e-pin action type, so the server receives the
        // context the cards are listed for.
        jsonObject.addProperty("ActionType", ActionType.Epin.actionType)

        cardService.listCards(jsonObject)
            .enqueue(object : ApiCallBack<List<Card>>() {
                override fun onSuccess(data: List<Card>?) {
                    if (data == null) {
                        setErrorState()
                    }
                    else {
                        setSuccessState(data)
                        cards = data

                    }
                }

                override fun onError(error: ApiError) {
                    setErrorState(error)
                }
            })
    }

    /**
     * Reports back as (success, error, requestId): error is set only when the start call fails at
     * the API level, and requestId is empty whenever the start call fails or returns no body.
     * Every request field is sent as a string, so gameId 42 and quantity 3 go out as "42" and "3".
     */
    private fun validateSoftOtp(context: Context, request: EPinModel.BuyProductRequest?, callback: (Boolean, ApiError?, String) -> Unit) {
        val type = PassoligSoftOtpStartValidationType.PinBuy
        // With no device id stored, an empty string is sent rather than aborting.
        val deviceId = SoftOtpManager.otpDeviceId ?: ""
        // Each missing field in a null or partial request becomes an empty string, so the start
        // call is still made.
        val gameCode = request?.gameCode ?: ""
        val gameId = request?.gameId?.toString() ?: ""
        val quantity = request?.quantity?.toString() ?: ""
        val cardNo= request?.cardNo ?: ""

        val startRequest = EPinSoftOtpStartActivationRequest(type, deviceId, gameCode,gameId,quantity,cardNo)

        service.startEPinSoftOtpValidation(startRequest).enqueue(object : ApiCallBack<SoftOtpStartValidationResponse>() {
            override fun onSuccess(data: SoftOtpStartValidationResponse?) {
                if (data == null) {
                    // An empty body yields failure with neither an error nor a request id.
                    callback.invoke(false, null, "")
                } else {
                    // The device-side validation decides the boolean, and the server's requestId
                    // is passed along whatever that result is.
                    SoftOtpProvider.getValidation(context, data.requestId) {
                        callback.invoke(it, null, data.requestId)
                    }
                }
            }

            override fun onError(error: ApiError) {
                // Transport or API failures skip the device check entirely and hand the error to
                // the caller.
                callback.invoke(false, error, "")
            }
        })
    }

}
