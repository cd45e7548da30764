package com.symerex.common.data.utils

import android.content.Context

/** The SDKs' shared key-value store; putting null removes the key. */
class CommonPreferences(context: Context) {
    private val preferences = context.getSharedPreferences("symerex_common", Context.MODE_PRIVATE)

    fun putString(key: String, value: String?) {
        preferences.edit().apply { if (value == null) remove(key) else putString(key, value) }.apply()
    }

    fun getString(key: String): String? = preferences.getString(key, null)
}
