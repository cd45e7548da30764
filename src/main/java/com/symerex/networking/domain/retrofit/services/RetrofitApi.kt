package com.symerex.networking.domain.retrofit.services

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Url

/**
 * Every verb but GET takes a JSON body, and each a header map; the URL is given in full on each
 * call. The answer may be any JSON value (an update answers a bare boolean).
 */
interface RetrofitApi {
    @GET
    fun get(@Url url: String, @HeaderMap headers: Map<String, String>): Call<JsonElement>

    @POST
    fun post(@Url url: String, @Body body: JsonObject, @HeaderMap headers: Map<String, String>): Call<JsonElement>

    @PUT
    fun put(@Url url: String, @Body body: JsonObject, @HeaderMap headers: Map<String, String>): Call<JsonElement>

    @HTTP(method = "DELETE", hasBody = true)
    fun delete(@Url url: String, @Body body: JsonObject, @HeaderMap headers: Map<String, String>): Call<JsonElement>
}
