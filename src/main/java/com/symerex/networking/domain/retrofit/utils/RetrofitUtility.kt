/*
 * Shared OkHttp helpers for the interceptor and logger, covering request headers and bodies,
 * header maps and error responses. JvmName exposes them to Java as static methods of
 * RetrofitUtility.
 */
@file:JvmName("RetrofitUtility")

package com.symerex.networking.domain.retrofit.utils

import com.symerex.common.data.models.Error
import com.symerex.common.data.utils.GsonProvider
import com.symerex.common.data.utils.toJsonObject
import com.google.gson.JsonObject
import okhttp3.Headers
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import java.io.IOException

fun Request.Builder.addOrUpdateHeader(name: String, value: String): Request.Builder {
    // Removing first means every earlier value under this name is replaced by the single new one.
    removeHeader(name)
    addHeader(name, value)
    return this
}

fun RequestBody?.bodyToJsonObject(): JsonObject {
    return try {
        val buffer = Buffer()
        // A null body returns an empty object before anything is read, and an IOException while
        // writing gives the same empty object.
        this?.writeTo(buffer) ?: return JsonObject()
        buffer.readUtf8().toJsonObject()
    } catch (e: IOException) {
        return JsonObject()
    }
}

fun createResponseFrom(response: Response?, error: Error?): Response {
    return when {
        // With no error, the response passes through unchanged. With an error, the status code and
        // headers are kept and only the body becomes the error's JSON, under the old body's
        // content type.
        error == null || response == null -> response!!
        else -> response.newBuilder()
            .body(ResponseBody.create(response.body()!!.contentType(), GsonProvider.gson.toJson(error)))
            .build()
    }
}

fun Headers.toHeadersMap(): HashMap<String, String> {
    // OkHttp keeps names and values interleaved in a private array
    val namesAndValues = Headers::class.java.getDeclaredField("namesAndValues")
    namesAndValues.isAccessible = true
    val pairs = namesAndValues.get(this) as Array<String>
    val map = HashMap<String, String>()
    // The array alternates names and values, so [A, 1, B, 2] becomes {A=1, B=2}; a repeated name
    // keeps its last value because later puts overwrite earlier ones.
    if (pairs.size > 1) {
        var i = 0
        while (i < pairs.size) {
            map[pairs[i]] = pairs[i + 1]
            i += 2
        }
    }
    return map
}
