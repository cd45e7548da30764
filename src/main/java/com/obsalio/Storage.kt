package com.obsalio

import android.content.Context

/** The SDK's key-value store (shared preferences "obsalio"); a null value removes the key. */
class Storage(context: Context) {
    private val preferences = context.getSharedPreferences("obsalio", Context.MODE_PRIVATE)

    fun put(key: String, value: String?) {
        preferences.edit().putString(key, value).apply()
    }

    fun get(key: String): String? = preferences.getString(key, null)
}
