/*
 * Fetches Play Store install referrer details for React Native in a single promise-based call.
 * Each call builds a client and opens an asynchronous connection. The setup result code is then
 * mapped either to a resolved map of referrer fields or to a rejection with a code string. The
 * connection is closed afterwards whatever the outcome. Only onInstallReferrerSetupFinished
 * settles the promise, so if setup never reports back, the promise stays pending.
 */
package com.pellanex.modules.installreferrer

import android.util.Log
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap

class InstallReferrerModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    val TAG = "InstallReferrerBridge"

    override fun getName(): String {
        return "InstallReferrerBridge"
    }

    @ReactMethod
    fun getInstallReferrer(promise: Promise) {
        Log.e(TAG, "getInstallReferrer: Bağlantı başlatılıyor...")
        // Every call gets its own client, so overlapping calls open separate connections and each
        // closes only its own.
        val referrerClient = InstallReferrerClient.newBuilder(reactApplicationContext).build()

        referrerClient.startConnection(object : InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                try {
                    when (responseCode) {
                        InstallReferrerClient.InstallReferrerResponse.OK -> {
                            val response = referrerClient.installReferrer
                            // A null referrer becomes an empty string, so JavaScript always
                            // receives a string under installReferrer.
                            val referrerUrl = response.installReferrer ?: ""

                            val map: WritableMap = Arguments.createMap()
                            map.putString("installReferrer", referrerUrl)

                            // The seconds values are longs but are stored as doubles, since
                            // WritableMap offers no long setter; values in the seconds range stay
                            // exact as doubles.
                            map.putDouble(
                                "referrerClickTimestampSeconds",
                                response.referrerClickTimestampSeconds.toDouble()
                            )
                            map.putDouble(
                                "installBeginTimestampSeconds",
                                response.installBeginTimestampSeconds.toDouble()
                            )
                            map.putBoolean("googlePlayInstant", response.googlePlayInstantParam)

                            promise.resolve(map)
                        }

                        InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> {
                            promise.reject(
                                "FEATURE_NOT_SUPPORTED",
                                "Install Referrer not supported"
                            )
                        }

                        InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> {
                            promise.reject(
                                "SERVICE_UNAVAILABLE",
                                "Install Referrer service unavailable"
                            )
                        }

                        else -> {
                            promise.reject("UNKNOWN", "Unknown response code: $responseCode")
                        }
                    }
                } catch (e: Exception) {
                    // Any exception raised while reading the referrer or filling the map ends in
                    // an ERROR rejection.
                    promise.reject("ERROR", e.message, e)
                } finally {
                    try {
                        // This runs in finally, so the client is released after both the resolved
                        // path and every rejected path.
                        referrerClient.endConnection()
                        Log.e(TAG, "Bağlantı başarıyla kapatıldı.")
                    } catch (e: Exception) {
                    }
                }
            }

            override fun onInstallReferrerServiceDisconnected() {
                // This only logs and leaves the promise untouched.
                Log.w(TAG, "WARNING: Servis bağlantısı kesildi.")
            }
        })
    }
}
