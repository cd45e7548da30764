/*
 * A thin wrapper over android.util.Log that writes every message under one tag, at debug, info or
 * error level.
 */
package com.obsalio

import android.util.Log

/** The SDK's log, under the tag "Obsalio". */
class ObsalioLogger {
    fun d(message: String?) {
        // Calling toString on a null message logs the text "null", so Log never receives null.
        Log.d(TAG, message.toString())
    }

    fun d(format: String, vararg args: Any?) {
        // String.format throws when the format's specifiers do not match the args.
        Log.d(TAG, String.format(format, *args))
    }

    fun i(message: String?) {
        Log.i(TAG, message.toString())
    }

    fun e(message: String?) {
        Log.e(TAG, message.toString())
    }

    fun e(throwable: Throwable, message: String) {
        Log.e(TAG, message, throwable)
    }

    fun json(json: String?) {
        Log.d(TAG, json.toString())
    }

    private companion object {
        const val TAG = "Obsalio"
    }
}
