package com.symerex.common.data.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.symerex.common.data.models.NullableTypeAdapterFactory

/** The shared Gson; the strict one refuses nulls in non-null Kotlin properties. */
object GsonProvider {
    val gson: Gson = Gson()
    private val strictGson: Gson = GsonBuilder().registerTypeAdapterFactory(NullableTypeAdapterFactory()).create()

    fun getGson(strict: Boolean = false): Gson = if (strict) strictGson else gson
}

fun Any.toJsonString(): String = GsonProvider.gson.toJson(this)

/** Lenient, like the bodies callers build by hand; anything but an object throws. */
fun String.toJsonObject(): JsonObject = JsonParser.parseString(this).asJsonObject
