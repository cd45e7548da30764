/*
 * Declares a location tracker: start and stop updates, tune intervals and request parameters, and
 * get positions as strings through callbacks or the last stored value. Starting takes an optional
 * PendingIntent, with fixed default title and text.
 */
package com.symerex.common.data.utils

import android.app.PendingIntent
import android.content.Context

interface LocationDefinition {
    fun startLocationUpdates(
        context: Context,
        pendingIntent: PendingIntent? = null,
        title: String = "Sürüşünüz Aktif",
        text: String = "İyi Yolculuklar"
    )

    /**
     * Intervals arrive as nullable strings, so implementers handle null and non-numeric input.
     */
    fun setLocationIntervalSeconds(value: String?)

    fun setLocationFastestIntervalSeconds(value: String?)

    fun listenLocationUpdates(callBack: ((String) -> Unit)? = null)

    fun getLastLocation(): String

    fun stopLocationUpdates(context: Context)

    fun getCurrentLocation(context: Context, callBack: ((String) -> Unit) = {})

    fun setLocationRequestParameters(parameters: String?)

    fun setSendLocationDataToService(send: Boolean)

    fun isLocationUpdatesRunning(): Boolean
}
