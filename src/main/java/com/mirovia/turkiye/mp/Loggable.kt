/*
 * The SDK's log: each line goes to the host's MasterPass.logs hook and, when verbose logging is
 * on, to logcat.
 */
package com.mirovia.turkiye.mp

import android.util.Log
import com.mirovia.turkiye.MasterPass

object Loggable {
    fun pushLog(message: String) {
        if (MasterPass.logVerbose == true) Log.d("MasterPass", message)
        MasterPass.logs?.invoke(message)
    }
}
