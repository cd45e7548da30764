/*
 * Lets JS turn FLAG_SECURE on or off for the current activity's window, which keeps the window's
 * content out of screenshots and non-secure displays.
 */
package com.pellanex.modules.screenShield

import android.view.WindowManager
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

/**
 * React Native Bridge Module for Screen Security.
 */
class ScreenShieldModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String {
        return "ScreenShieldModule"
    }

    @ReactMethod
    fun setSecureFlag(enable: Boolean) {
        // Ensure execution on the main UI thread
        val activity = currentActivity ?: return
        // With no current activity the call returns with no effect; an error from the window is
        // printed and not passed to JS.
        activity.runOnUiThread {
            try {
                if (enable) {
                    activity.window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
                } else {
                    activity.window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
