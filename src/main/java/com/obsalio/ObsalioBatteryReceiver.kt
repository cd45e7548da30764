/*
 * Reacts to the low-battery broadcast by reading the current level from the sticky battery-changed
 * intent, converting it to a rounded percentage and sending it as an event. Broadcasts are ignored
 * until the SDK has a context, and any Exception during the read is swallowed.
 */
package com.obsalio

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import com.obsalio.events.ObsalioEventBatteryLevel
import kotlin.math.roundToInt

internal class ObsalioBatteryReceiver : BroadcastReceiver() {
    private fun onReceived(context: Context?, intent: Intent?) {
        if (context != null && intent != null) {
            if (Intent.ACTION_BATTERY_LOW == intent.action) {
                try {
                    // Registering a null receiver registers nothing and just returns the last
                    // sticky battery intent, or null if none exists.
                    val batteryIntent =
                        context.registerReceiver(
                            null,
                            IntentFilter(Intent.ACTION_BATTERY_CHANGED),
                        ) ?: return
                    val level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                    val scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
                    // Float division keeps the fraction before rounding: level 7 with scale 50
                    // gives 14.0, sent as 14.
                    val batteryPct = level * 100 / scale.toFloat()
                    Obsalio.sendEvent(ObsalioEventBatteryLevel(batteryPct.roundToInt()))
                } catch (ignore: Exception) {
                }
            }
        }
    }

    override fun onReceive(
        context: Context?,
        intent: Intent?,
    ) {
        if (NMMainModule.hasContext()) {
            onReceived(context, intent)
        }
    }
}
