package com.symerex.passobank.Feature.Document.api

import com.symerex.passobank.Feature.Document.model.DocumentModel
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

interface DocumentApi {
    /**
     * The body defaults to an empty JSON object, and the full URL overrides the client's base URL
     * for this call; the setting [TOKEN_URL_SETTING] replaces the URL.
     */
    @POST
    fun getToken(@Url url:String = System.getProperty(TOKEN_URL_SETTING, "https://apiproxy.bank.example/document/getToken"),@Body body:JsonObject=JsonObject()):Call<DocumentModel.GetTokenResponse>

    companion object {
        const val TOKEN_URL_SETTING = "passobank.documentTokenUrl"
    }
}
