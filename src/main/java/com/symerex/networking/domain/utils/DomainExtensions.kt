/*
 * Converts error responses and exceptions into the shared Error model. A JSON body is unwrapped
 * from an "Error" or "error" key if present and then parsed into Error through Gson. A throwable
 * is matched by type to a fixed code and message. A JSON array of ErrorListResponse is collapsed
 * into one Error whose message joins the entries. Parsing failures are logged through
 * NetworkingLogger and replaced by the default Error.createErrorFromString result.
 */
package com.symerex.networking.domain.utils

import com.symerex.common.data.models.Error
import com.symerex.common.data.models.ErrorAction
import com.symerex.common.data.utils.GsonProvider
import com.symerex.networking.data.models.errors.ErrorListResponse
import com.symerex.networking.domain.retrofit.utils.NetworkingLogger
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.ArrayList

/**
 * Error response data'sını jsondan model class'a çevirir.
 *
 */
fun JsonObject.generateErrorResponse(): Error {
    return try {
        var mainJsonObj = this
        // Null, array or empty input skips parsing and returns the default Error.
        if ((mainJsonObj.isJsonNull || mainJsonObj.isJsonArray || mainJsonObj.size() == 0)
        ) {
            return Error.createErrorFromString()
        }
        // "Error" is checked before "error". If neither key exists, the object itself is the error
        // body, and a non-object value throws into the catch below.
        mainJsonObj = when {
            mainJsonObj.has("Error") -> mainJsonObj.get("Error").asJsonObject
            mainJsonObj.has("error") -> mainJsonObj.get("error").asJsonObject
            else -> mainJsonObj
        }
        GsonProvider.gson.fromJson(
            GsonProvider.gson.toJson(mainJsonObj),
            Error::class.java
        )
    } catch (e: Exception) {
        NetworkingLogger.logException("Generating error from response failed : ${e.message}")
        Error.createErrorFromString()
    }
}

/**
 * Only timeouts ("10002") and unknown hosts ("10003") get their own codes. Any other throwable is
 * logged and gets the default Error.
 */
fun Throwable.getErrorObjectFromThrowable(): Error {// gelen Throwable'a göre error objesi üretir
    return when (this) {
        is SocketTimeoutException -> Error.createErrorFromString("10002", "Bağlantı zaman aşımına uğradı!")
        is UnknownHostException -> Error.createErrorFromString("10003", "Bağlantı hatası!")
        else -> {
            NetworkingLogger.logException("Unknown throwable : ${this.message}")
            Error.createErrorFromString()
        }
    }
}

fun String.generateErrorFromList(
    code: String = "422",
    action: ErrorAction = ErrorAction.UnExpected
): Error {
    return try {
        // The TypeToken keeps the generic element type, so Gson builds ErrorListResponse items
        // rather than plain maps.
        val listType = object : TypeToken<ArrayList<ErrorListResponse>?>() {}.type
        val list = GsonProvider.gson.fromJson<List<ErrorListResponse>>(this, listType)
        // For example, the messages "a" and null join to "a\n", because a null message becomes an
        // empty string.
        list.joinToString(separator = "\n", prefix = "") {
            it.message.orEmpty()
        }.let { Error(action, code, it) }
    } catch (e: Exception) {
        NetworkingLogger.logException("Generating error from list failed : ${e.message}")
        e.printStackTrace()
        // The fallback keeps the caller's code and action.
        Error.createErrorFromString(code, action = action)
    }
}
