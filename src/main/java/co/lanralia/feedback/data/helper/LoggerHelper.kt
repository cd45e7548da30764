/*
 * Writes log lines under one shared tag, but only while the SDK manager exists and reports debug
 * mode.
 */
package co.lanralia.feedback.data.helper

import android.util.Log
import co.lanralia.feedback.managers.LanraliaSDK

object LoggerHelper {
    fun log(tag: String, message: String) {
        if (LanraliaSDK.manager?.isDebug == true) {
            Log.d("LANRALIA_SDK", "$tag: $message")
        }
    }
}
