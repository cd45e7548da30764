package com.symerex.networking.domain.interceptors

import com.symerex.common.data.models.Error
import com.symerex.common.data.utils.toJsonObject
import com.symerex.networking.common.config.NetworkingValues
import com.symerex.networking.domain.interceptors.models.NetworkingRequest
import com.symerex.networking.domain.interceptors.models.NetworkingResponse
import com.symerex.networking.domain.utils.DeviceAuthUtils
import com.symerex.networking.domain.utils.generateErrorFromList
import com.symerex.networking.domain.utils.generateErrorResponse
import com.google.gson.JsonObject
import okhttp3.RequestBody

/** Prepares a request, signs it, sends it and reads the answer, turning a failed one into an Error. */
abstract class RequestProcessor {

    abstract fun prepare(): NetworkingRequest

    abstract fun execute(request: NetworkingRequest)

    abstract fun didReceive(): NetworkingResponse

    /**
     * The control bit is computed over the body exactly as it is sent; a GET, which sends none, is
     * signed over "{}". Returns null for a 2xx answer; otherwise the error of its body (a list of
     * errors, or an error object).
     */
    fun process(): Error? {
        val request = prepare()
        request.headers["SessionID"] = NetworkingValues.SESSION_ID
        request.headers["ControlBit"] = DeviceAuthUtils.createControlBit(RequestBody.create(null, request.body.toString()))
        execute(request)
        val response = didReceive()
        return when {
            response.code in 200..299 -> null
            response.bodyString.trimStart().startsWith("[") -> response.bodyString.generateErrorFromList()
            else -> (try { response.bodyString.toJsonObject() } catch (e: Exception) { JsonObject() }).generateErrorResponse()
        }
    }
}
