package com.symerex.passobank.UI.core.extensions

import com.google.gson.JsonObject
import com.symerex.passobank.Network.Utils.GsonProvider
import okhttp3.Request
import okio.Buffer

/** The request's JSON body; an empty object when there is none or it is no JSON object. */
fun Request?.getJsonObject(): JsonObject = try {
    val buffer = Buffer()
    this?.body()?.writeTo(buffer)
    GsonProvider.gson.fromJson(buffer.readUtf8(), JsonObject::class.java) ?: JsonObject()
} catch (e: Exception) {
    JsonObject()
}

/** Sets [key] to [value] in place and returns the object. */
fun JsonObject.replace(key: String, value: String): JsonObject = apply { addProperty(key, value) }
