/*
 * Bridges the current Activity window's brightness to React Native. getBrightness reads the
 * window's screenBrightness and resolves it through a promise. onChangeBrightness writes a new
 * level back to the window. Both need a current Activity, and without one they reject or silently
 * return.
 */
package com.pellanex.modules.brightness

import android.app.Activity
import android.view.WindowManager
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class BrightnessModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String {
        return "BrightnessModule"
    }

    @ReactMethod
    fun getBrightness(promise: Promise) {
        val activity = currentActivity
        if (activity != null) {
            val brightness =
                activity.window.attributes.screenBrightness.toDouble() // [0.0,1.0] -1=> auto
            promise.resolve(brightness)
        } else {
            promise.reject("ERROR", "Activity is null")
        }
    }

    @ReactMethod
    fun onChangeBrightness(level: Float) {
        val activity: Activity = currentActivity ?: return
        // Window attributes are changed on the UI thread, so the write is posted there. The method
        // returns before the write runs and reports no result to JavaScript.
        activity.runOnUiThread {
            try {
                val lp: WindowManager.LayoutParams = activity.window.attributes
                lp.screenBrightness = level
                // Assigning the attributes back is what makes the window apply the edited
                // brightness.
                activity.window.attributes = lp
            } catch (e: Exception) {
            }
        }
    }

}
