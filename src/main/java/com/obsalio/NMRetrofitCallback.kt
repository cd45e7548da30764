package com.obsalio

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Turns a push API answer into the request's response type, or into an error with its HTTP status (null when the
 * server could not be reached).
 */
abstract class NMRetrofitCallback<T : ResponseBody>(private val request: RequestBase) : Callback<T> {
    abstract fun handleError(error: ObsalioError, httpStatusCode: Int?)

    abstract fun handleResponseData(response: ResponseBase)

    override fun onResponse(call: Call<T>, response: Response<T>) {
        if (!response.isSuccessful) {
            handleError(ObsalioError(response.code(), response.errorBody()?.string()), response.code())
            return
        }
        val parsed = try {
            GsonUtil.gson().fromJson(response.body()?.string(), request.responseClass())
        } catch (e: Exception) {
            handleError(ObsalioError(response.code(), e.message), response.code())
            return
        }
        handleResponseData(parsed ?: request.responseClass().newInstance())
    }

    override fun onFailure(call: Call<T>, t: Throwable) {
        handleError(ObsalioError(-1, t.message), null)
    }
}
