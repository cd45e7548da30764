/*
 * Sends the application engine's requests through ApplicationApi and reports each through
 * BaseViewModel's states: loading when a call starts, then success with the parsed answer, or
 * error. The caller sets cardNo, applicationNo and cancelApplication before calling getStepData,
 * which copies them into the step request. fetchData and getDynamicData carry a form field's name
 * through into the result they publish.
 */
package com.symerex.passobank.Feature.ApplicationEngine.viewmodel

import com.symerex.passobank.Feature.ApplicationEngine.api.ApplicationApi
import com.symerex.passobank.Feature.Core.Base.BaseViewModel
import com.symerex.passobank.Feature.Core.Enums.ApplicationType
import com.symerex.passobank.Feature.FormEngine.entities.AdditionalInfo
import com.symerex.passobank.Feature.FormEngine.entities.ApplicationEngineResponse
import com.symerex.passobank.Feature.FormEngine.entities.DynamicDataResponse
import com.symerex.passobank.Feature.FormEngine.entities.FormAdditionalDataResponse
import com.symerex.passobank.Network.Client.ApiClient
import com.symerex.passobank.Network.Client.Interfaces.ApiCallBack
import com.symerex.passobank.Network.Client.Models.Errors.ApiError
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import okhttp3.ResponseBody

/**
 * Runs the application engine's calls and publishes each answer as the success state: an
 * ApplicationEngineResponse for a step, a FormAdditionalDataResponse for a data binder, a
 * DynamicDataResponse for a dynamic value. A step request carries the application's number, card
 * number, cancel flag and the server's NextStep token unless its body names them already.
 */
class ApplicationViewModel : BaseViewModel() {
    private val service = ApiClient.getInstance().createService(ApplicationApi::class.java)

    var type: ApplicationType = ApplicationType.INVALID
    var cardNo: String = ""
    var applicationNo: String = ""
    var cancelApplication: Boolean = false

    fun getStepData(url: String, body: JsonObject, nextStep: String) {
        setLoadingState()
        // The body is deep-copied so the properties added below leave the caller's JsonObject
        // unchanged.
        val request = body.deepCopy()
        // Values already in the body win: with a body of {"CardNo":"A"} and cardNo "B", the
        // request keeps "A". Empty fields add nothing.
        if (applicationNo.isNotEmpty() && !request.has("ApplicationNo")) request.addProperty("ApplicationNo", applicationNo)
        if (cardNo.isNotEmpty() && !request.has("CardNo")) request.addProperty("CardNo", cardNo)
        if (cancelApplication && !request.has("CancelApplication")) request.addProperty("CancelApplication", true)
        // NextStep, unlike the others, overwrites any value already in the body, since addProperty
        // replaces an existing member.
        if (nextStep.isNotEmpty()) request.addProperty("NextStep", nextStep)
        service.getStepData(url, request).enqueue(object : ApiCallBack<ApplicationEngineResponse>() {
            override fun onSuccess(data: ApplicationEngineResponse?) {
                // A call that succeeds but has no body is published as an error that carries no
                // ApiError.
                if (data == null) setErrorState() else setSuccessState(data)
            }

            override fun onError(error: ApiError) {
                setErrorState(error)
            }
        })
    }

    /** binderKey names the list inside an object answer; an array answer is the list itself. */
    fun fetchData(url: String, map: HashMap<String, String>, fieldName: String, binderKey: String?) {
        setLoadingState()
        service.fetchData(url, map).enqueue(object : ApiCallBack<JsonElement>() {
            override fun onSuccess(data: JsonElement?) {
                // For example, an answer [...] is used as is, and {"Items":[...]} with binderKey
                // "Items" uses that array. An object with no binderKey, or whose member is not an
                // array, ends in the error state.
                val array = when {
                    data is JsonArray -> data
                    data is JsonObject && !binderKey.isNullOrEmpty() && data.get(binderKey) is JsonArray -> data.getAsJsonArray(binderKey)
                    else -> null
                }
                if (array == null) {
                    setErrorState()
                    return
                }
                // The array is parsed into AdditionalInfo items through a TypeToken so that Gson
                // knows the list's element type. The raw array is published alongside the list.
                val list = Gson().fromJson<ArrayList<AdditionalInfo>>(array, object : TypeToken<ArrayList<AdditionalInfo>>() {}.type)
                setSuccessState(FormAdditionalDataResponse(fieldName, list, array))
            }

            override fun onError(error: ApiError) {
                setErrorState(error)
            }
        })
    }

    fun getDynamicData(url: String, parameterValue: String?, fieldName: String) {
        setLoadingState()
        // A null value is sent as an empty string, so the body always has a Value member.
        val body = JsonObject().apply { addProperty("Value", parameterValue ?: "") }
        service.getDynamicData(url, body).enqueue(object : ApiCallBack<ResponseBody>() {
            override fun onSuccess(data: ResponseBody?) {
                // The body is read as text once, here. A missing body gives a result with a null
                // string, which is still published as success.
                setSuccessState(DynamicDataResponse(data?.string(), fieldName))
            }

            override fun onError(error: ApiError) {
                setErrorState(error)
            }
        })
    }
}
