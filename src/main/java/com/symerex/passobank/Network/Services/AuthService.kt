package com.symerex.passobank.Network.Services

import com.google.gson.JsonObject
import com.symerex.passobank.Network.Client.ApiClient
import com.symerex.passobank.Network.Client.Models.Pojo.TokenResponse
import com.symerex.passobank.Network.Utils.GsonProvider
import com.symerex.passobank.Network.Utils.SharedPrefHelper
import com.symerex.passobank.Network.Client.authenticator.RequestHandler
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Device registration and token renewal. They run inside the interceptor on its thread, so they
 * are synchronous and their client only adds the interceptor's headers, without its error handling.
 */
class AuthService private constructor() {

    private interface Api {
        @POST("auth/register")
        fun register(@Body body: JsonObject): Call<JsonObject>

        @POST("auth/token")
        fun token(@Body body: JsonObject): Call<TokenResponse>
    }

    private val api: Api
        get() = Retrofit.Builder().baseUrl(ApiClient.getBaseUrl()).client(OkHttpClient.Builder().addInterceptor { RequestHandler(it).proceed() }.build())
            .addConverterFactory(GsonConverterFactory.create(GsonProvider.gson)).build()
            .create(Api::class.java)

    /** Registers the device and stores the register key the server gives. */
    fun register() {
        val body = JsonObject().apply { addProperty("AccessToken", prefs().getString("AccessToken")) }
        api.register(body).execute().body()?.get("RegisterKey")?.let {
            prefs().putString("registerKey", it.asString)
        }
    }

    /** Asks a new bearer token for the stored register key (registering first without one) and stores it. */
    fun token() {
        if (prefs().getString("registerKey").isEmpty()) register()
        val body = JsonObject().apply {
            addProperty("RegisterKey", prefs().getString("registerKey"))
            addProperty("AccessToken", prefs().getString("AccessToken"))
        }
        api.token(body).execute().body()?.AccessToken?.let {
            prefs().putString("bearerToken", it)
        }
    }

    private fun prefs() = SharedPrefHelper.getInstance()!!

    companion object {
        private val instance = AuthService()

        @JvmStatic
        fun getInstance(): AuthService? = instance
    }
}
