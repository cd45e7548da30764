/*
 * Bridges NfcService to JS. setUp stores the card data and start command in the service's static
 * fields, and results the service broadcasts come back as "onNFCResult" events. The broadcast
 * receiver is built once in init and is registered only while the host is in the foreground:
 * resume registers it and starts the service, and pause unregisters it and stops the service. Both
 * hooks swallow any exception, so a failed registration or service call leaves no trace.
 */
package com.pellanex.modules.nfc

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter

class NfcModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    /**
     * Created at the end of init; while it is null, the lifecycle hooks skip registration and the
     * service.
     */
    private var receiver: BroadcastReceiver? = null
    private var eventEmitter: RCTDeviceEventEmitter? = null

    override fun getName(): String = "NfcModule"

    /**
     * The listener is added before receiver is assigned, so the hooks read receiver at call time
     * rather than capturing it.
     */
    init {
        val lifecycleEventListener = object : LifecycleEventListener {
            override fun onHostResume() {
                try {
                    val currentReceiver = receiver
                    if (currentReceiver != null) {
                        // The action must match the one NfcService sets on its broadcast.
                        val intentFilter = IntentFilter("stadiumEntranceResult")
                        // From API 33 the flag form of registerReceiver is used with
                        // RECEIVER_NOT_EXPORTED; older versions use the permission form below.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            reactApplicationContext.registerReceiver(
                                currentReceiver,
                                intentFilter,
                                Context.RECEIVER_NOT_EXPORTED
                            )
                        } else {
                            // before API 33 the app's own signature permission keeps other apps' broadcasts out
                            reactApplicationContext.registerReceiver(currentReceiver, intentFilter,
                                "${reactApplicationContext.packageName}.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null)
                        }
                        // The service runs only between resume and pause, and it reads the values
                        // stored by setUp.
                        reactApplicationContext.startService(
                            Intent(reactApplicationContext, NfcService::class.java)
                        )
                    }
                } catch (_: Exception) {}
            }

            override fun onHostPause() {
                try {
                    val currentReceiver = receiver
                    if (currentReceiver != null) {
                        // Unregistering a receiver that is not registered throws
                        // IllegalArgumentException; the catch below absorbs it, and stopService is
                        // then skipped.
                        reactApplicationContext.unregisterReceiver(currentReceiver)
                        reactApplicationContext.stopService(
                            Intent(reactApplicationContext, NfcService::class.java)
                        )
                    }
                } catch (_: Exception) {}
            }

            override fun onHostDestroy() {}
        }

        reactApplicationContext.addLifecycleEventListener(lifecycleEventListener)

        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // Intents without a "data" string extra are ignored.
                intent?.getStringExtra("data")?.let { result -> handleNFCResult(result) }
            }
        }
    }

    @ReactMethod
    fun setUp(nfcKey: String, startCommand: String) {
        // The values stay in NfcService's static fields and are read by later APDUs until setUp is
        // called again.
        NfcService.setUp(nfcKey, startCommand)
    }

    /**
     * The emitter is looked up on first use and cached after that.
     */
    private fun getEventEmitter(): RCTDeviceEventEmitter? {
        if (eventEmitter == null) {
            eventEmitter = reactApplicationContext.getJSModule(RCTDeviceEventEmitter::class.java)
        }
        return eventEmitter
    }

    private fun handleNFCResult(result: String) {
        val emitter = getEventEmitter()
        emitter?.emit("onNFCResult", result)
    }
}
