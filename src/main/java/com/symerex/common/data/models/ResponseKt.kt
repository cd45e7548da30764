/*
 * Parses JSON text into the call-site type T, which reified keeps at runtime, through
 * getGson(true).
 */
@file:JvmName("ResponseKt")

package com.symerex.common.data.models

import com.symerex.common.data.utils.GsonProvider
import com.google.gson.JsonParseException

@Throws(JsonParseException::class)
inline fun <reified T : JSONConvertable> String.toObject(): T =
    GsonProvider.getGson(true).fromJson(this, T::class.java)
