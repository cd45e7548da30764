package com.obsalio

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Url
import java.lang.reflect.Type

/** The push API: every request is a JSON POST to its full URL. */
interface NMApiInterface {
    @POST
    fun sendRequest(@Url url: String, @HeaderMap headers: Map<String, String>, @Body body: RequestBase): Call<ResponseBody>
}

object NMNetworkModule {
    /** Bodies are written with their runtime class, so each request's own fields are sent. */
    private val jsonBodies = object : Converter.Factory() {
        override fun requestBodyConverter(type: Type, parameterAnnotations: Array<out Annotation>, methodAnnotations: Array<out Annotation>, retrofit: Retrofit) =
            Converter<Any, RequestBody> { RequestBody.create(MediaType.get("application/json; charset=utf-8"), GsonUtil.gson().toJson(it)) }
    }

    // The base URL is only Retrofit's placeholder: each call names its full URL from StateManager.baseUrl
    @JvmStatic
    val nmApiInterface: NMApiInterface by lazy {
        Retrofit.Builder().baseUrl("http://localhost/").addConverterFactory(jsonBodies).build().create(NMApiInterface::class.java)
    }
}
