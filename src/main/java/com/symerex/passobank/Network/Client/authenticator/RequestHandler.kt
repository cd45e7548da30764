/*
 * Rebuilds and sends the request for one interceptor chain. Each proceed call copies the original
 * request, with headers read fresh from shared preferences and the app singleton, and stores any
 * SessionID header from the reply back in the singleton for later requests. activeReq holds the
 * last request built, which ResponseErrorHandler reads when it resends with a new body.
 */
package com.symerex.passobank.Network.Client.authenticator

import com.symerex.networking.common.utils.SharedPreferencesHelper
import com.symerex.passobank.Network.Utils.HashingUtil
import com.symerex.passobank.Network.Utils.SharedPrefHelper
import com.symerex.passobank.PassoBank
import com.symerex.passobank.UI.core.extensions.getJsonObject
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

class RequestHandler(private val chain: Interceptor.Chain) {
    private var original: Request = this.chain.request()
    var activeReq: Request? = null

    fun proceed(postBody: (() -> RequestBody)? = null): Response {
        val response = chain.proceed(getNewRequest(postBody))
        response.headers()["SessionID"]?.let {
            PassoBank.getInstance().sessionValue = it
        }
        return response
    }

    private fun getNewRequest(postBody: (() -> RequestBody)? = null): Request {
        return getNewRequestBuilder(postBody)
            .build().apply {
                activeReq = this
            }
    }

    private fun getNewRequestBuilder(postBody: (() -> RequestBody)? = null): Request.Builder {
        val bearerToken = SharedPrefHelper.getInstance()!!.getString("bearerToken")
        val hashedOtpId = SharedPrefHelper.getInstance()?.getString("hashedOtpId") ?: ""
        // The original request must have a body, or the !! throws; by default the control bit
        // covers that body.
        var controlBit = HashingUtil.createControlBit(original.body()!!)   // NORMAL CONTROL BIT
        val accessTokenValue = SharedPrefHelper.getInstance()?.getString("AccessToken") ?: ""

        val token = if (bearerToken.isNotEmpty()) "Bearer $bearerToken" else ""
        val requestBody = postBody?.invoke()
        // activeReq is read before this build reassigns it, so the check looks at the previously
        // sent request; the bit is recomputed only when a replacement body is supplied.
        if (requestBody != null && activeReq.getJsonObject().toString().contains("RegisterKey"))
            controlBit = HashingUtil.createControlBit(requestBody)      // RENEW CONTROL BIT

        // Custom headers go in first so the set calls below overwrite any with the same name; an
        // empty bearer token gives an empty Authorization value.
        val headers = Headers.Builder().apply {
            SharedPreferencesHelper.getCustomHeaders().entries.onEach {
                addUnsafeNonAscii(it.key, it.value)
            }
        }.set("Cache-Control", "no-cache")
            .set("SessionID", PassoBank.getInstance().sessionValue)
            .set("Authorization", token)
            .set("AccessToken", accessTokenValue)
            .set("ControlBit", controlBit)
            .set("HashedOtpID", hashedOtpId)
            .set("Content-Type", "application/json; charset=utf-8")
            .build()
        // headers() replaces every original header with the set built above; a replacement body
        // then turns the request into a POST.
        val newRequestBuilder = original.newBuilder()
            .headers(headers)
            .method(original.method(), original.body())
        if (requestBody != null)
            newRequestBuilder.post(requestBody)
        return newRequestBuilder
    }
}
