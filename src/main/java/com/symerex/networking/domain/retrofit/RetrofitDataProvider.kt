/*
 * Sends a MetaData request to its full URL through one shared Retrofit service and hands the
 * answer to a NetworkingCallBack, either as a string or as an Error. execute builds the headers
 * and the body, picks the service method from the request's method and enqueues the call. The
 * companion's lazily built api supplies the client, the converter and the main-thread callback
 * executor, and every instance shares it.
 */
package com.symerex.networking.domain.retrofit

import android.os.Handler
import android.os.Looper
import com.google.gson.JsonElement
import com.symerex.common.CommonManager
import com.symerex.common.data.models.Error
import com.symerex.common.data.models.MetaData
import com.symerex.common.data.providers.DataProvider
import com.symerex.common.data.utils.GsonProvider
import com.symerex.common.data.utils.NetworkingCallBack
import com.symerex.common.data.utils.toJsonObject
import com.symerex.networking.common.utils.SharedPreferencesHelper
import com.symerex.networking.domain.retrofit.interceptors.RetrofitInterceptor
import com.symerex.networking.domain.retrofit.services.RetrofitApi
import com.symerex.networking.domain.utils.getErrorObjectFromThrowable
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Sends a MetaData request (full URL) through Retrofit with the custom headers and the access
 * token; answers arrive on the main thread.
 */
class RetrofitDataProvider : DataProvider {

    override fun execute(metaData: MetaData, callBack: NetworkingCallBack<String>) {
        // The stored custom headers are copied into a new HashMap, so adding Authorization below
        // changes only this call's headers and not the stored ones.
        val headers = HashMap(SharedPreferencesHelper.getCustomHeaders())
        // Authorization is added only when a networking instance and its access token both exist;
        // otherwise the call goes out without it.
        CommonManager.networking?.accessToken?.let { headers["Authorization"] = "Bearer $it" }
        // The body is converted for every method, even though the GET branch does not pass it on.
        val body = metaData.body.toJsonObject()
        val call = when (metaData.method) {
            MetaData.Method.GET -> api.get(metaData.url, headers)
            MetaData.Method.POST -> api.post(metaData.url, body, headers)
            MetaData.Method.PUT -> api.put(metaData.url, body, headers)
            MetaData.Method.DELETE -> api.delete(metaData.url, body, headers)
        }
        call.enqueue(object : Callback<JsonElement> {
            override fun onResponse(call: Call<JsonElement>, response: Response<JsonElement>) {
                // A successful answer goes on as the JSON text of its body, and an empty body
                // gives an empty string. Otherwise the error body is parsed as an Error. A missing
                // error body, which Gson reads as null, or one that fails to parse falls back to
                // Error.createErrorFromString().
                if (response.isSuccessful) callBack.onResponse(response.body()?.toString().orEmpty())
                else callBack.onError(
                    try { GsonProvider.gson.fromJson(response.errorBody()?.string(), Error::class.java) } catch (e: Exception) { null }
                        ?: Error.createErrorFromString()
                )
            }

            // Failures where no HTTP answer arrived are turned into an Error built from the
            // throwable.
            override fun onFailure(call: Call<JsonElement>, t: Throwable) = callBack.onError(t.getErrorObjectFromThrowable())
        })
    }

    companion object {
        // every call names its full URL, so the base URL is never used
        private val api: RetrofitApi by lazy {
            // Built once, on first use, and shared by every instance. The callback executor posts
            // each callback to the main looper, so callBack always runs on the main thread.
            Retrofit.Builder()
                .baseUrl("http://localhost/")
                .client(OkHttpClient.Builder().addInterceptor { RetrofitInterceptor().intercept(it) }.build()) // one per call: it keeps the call in fields
                .addConverterFactory(GsonConverterFactory.create(GsonProvider.gson))
                .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
                .build()
                .create(RetrofitApi::class.java)
        }
    }
}
