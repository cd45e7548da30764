package com.symerex.passobank.Network.Client

import com.symerex.passobank.Network.Client.authenticator.RetrofitAuthenticator
import com.symerex.passobank.Network.Utils.GsonProvider
import android.os.Handler
import android.os.Looper
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The card SDK's Retrofit client: every call passes [RetrofitAuthenticator]. The base URL is the
 * setting [BASE_URL_SETTING].
 */
class ApiClient private constructor() {
    private var retrofit: Retrofit? = null
    private var baseUrl: String? = null

    @Synchronized
    fun <T> createService(service: Class<T>): T {
        val url = getBaseUrl()
        if (retrofit == null || url != baseUrl) {
            baseUrl = url
            retrofit = Retrofit.Builder()
                .baseUrl(url)
                .client(OkHttpClient.Builder().addInterceptor(RetrofitAuthenticator()).build())
                .addConverterFactory(GsonConverterFactory.create(GsonProvider.gson))
                // answers reach the screens on the main thread, as Retrofit does by itself on a device
                .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
                .build()
        }
        return retrofit!!.create(service)
    }

    companion object {
        const val BASE_URL_SETTING = "passobank.baseUrl"

        @JvmField
        val instance = ApiClient()

        @JvmStatic
        fun getInstance() = instance

        /** The base URL all services of the SDK use. */
        @JvmStatic
        fun getBaseUrl(): String = System.getProperty(BASE_URL_SETTING, "https://api.passobank.example/")
    }
}
