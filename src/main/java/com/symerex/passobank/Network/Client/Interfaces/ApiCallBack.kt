/*
 * Turns every Retrofit outcome into exactly one call: a 2xx response goes to onSuccess with its
 * possibly null body, and a non-2xx response or a transport failure goes to onError.
 */
package com.symerex.passobank.Network.Client.Interfaces

import com.symerex.passobank.Network.Client.Models.Errors.ApiError
import com.symerex.passobank.Network.Utils.GsonProvider
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Retrofit callback split into success and [ApiError]; error bodies come already rewritten to
 * the ApiError shape by the interceptor.
 */
abstract class ApiCallBack<T> : Callback<T> {
    abstract fun onSuccess(data: T?)
    abstract fun onError(error: ApiError)

    override fun onResponse(call: Call<T>, response: Response<T>) {
        if (response.isSuccessful) {
            onSuccess(response.body())
            return
        }
        // An empty or unreadable error body, or one with no Error object, falls back to the
        // default ApiError with code "0" and action UnExpected.
        val error = try {
            GsonProvider.gson.fromJson(response.errorBody()?.string(), ApiError::class.java)
        } catch (e: Exception) {
            null
        }
        onError(if (error?.error != null) error else ApiError.createErrorFromString())
    }

    override fun onFailure(call: Call<T>, t: Throwable) {
        onError(ApiError.createErrorFromString())
    }
}
