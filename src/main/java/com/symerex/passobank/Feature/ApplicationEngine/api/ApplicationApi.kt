package com.symerex.passobank.Feature.ApplicationEngine.api

import com.symerex.passobank.Feature.FormEngine.entities.ApplicationEngineResponse
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

/** The application engine's calls: every URL is named by the server (init path, step command, binder). */
interface ApplicationApi {
    @POST
    fun getStepData(@Url url: String, @Body body: JsonObject): Call<ApplicationEngineResponse>

    @POST
    fun fetchData(@Url url: String, @Body parameters: Map<String, String>): Call<JsonElement>

    @POST
    fun getDynamicData(@Url url: String, @Body body: JsonObject): Call<ResponseBody>
}
