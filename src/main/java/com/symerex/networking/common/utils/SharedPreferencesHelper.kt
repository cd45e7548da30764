/*
 * Persists the networking's state as strings in the symerex_networking preferences, with the
 * configuration and the headers kept as JSON.
 */
package com.symerex.networking.common.utils

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.JsonObject
import com.symerex.common.data.utils.toJsonObject
import java.util.UUID

/**
 * The networking's stored state: the downloaded configuration, the custom headers that every
 * request carries, the device's id and register key. Empty until [init].
 */
object SharedPreferencesHelper {
    private var preferences: SharedPreferences? = null

    fun init(context: Context) {
        preferences = context.getSharedPreferences("symerex_networking", Context.MODE_PRIVATE)
    }

    private fun get(key: String) = preferences?.getString(key, null)

    /**
     * A null value removes the key, as SharedPreferences does for putString with null.
     */
    private fun put(key: String, value: String?) {
        preferences?.edit()?.putString(key, value)?.apply()
    }

    /**
     * Each read parses afresh, so changing the returned object stores nothing until it is assigned
     * back; a missing value gives an empty object.
     */
    var configurationData: JsonObject
        get() = get("configuration")?.toJsonObject() ?: JsonObject()
        set(value) = put("configuration", value.toString())

    fun getCustomHeaders(): Map<String, String> =
        (get("customHeaders")?.toJsonObject() ?: JsonObject()).entrySet().associate { it.key to it.value.asString }

    fun addCustomHeader(name: String, value: String) = editHeaders { it.addProperty(name, value) }

    fun removeCustomHeader(name: String) = editHeaders { it.remove(name) }

    /**
     * Reads the stored header object, applies the edit and writes it back as a whole.
     */
    private fun editHeaders(edit: (JsonObject) -> Unit) =
        put("customHeaders", (get("customHeaders")?.toJsonObject() ?: JsonObject()).also(edit).toString())

    var registerKey: String?
        get() = get("registerKey")
        set(value) = put("registerKey", value)

    /**
     * Made once and kept, so the same id is sent on later launches; before init nothing is kept,
     * and each read makes a new one.
     */
    val uniqueDeviceId: String
        get() = get("uniqueDeviceId") ?: UUID.randomUUID().toString().also { put("uniqueDeviceId", it) }
}
