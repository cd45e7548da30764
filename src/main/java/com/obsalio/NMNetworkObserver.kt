/*
 * Turns connectivity callbacks for internet-capable networks into a cold flow of booleans. Each
 * collector registers its own callback when it starts collecting and unregisters it when it stops,
 * so nothing is registered while the flow is not being collected.
 */
package com.obsalio

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/** Emits true when a network with internet comes up and false when it is lost. */
class NMNetworkObserver(private val context: Context) {
    fun registerNetworkCallback(): Flow<Boolean> = callbackFlow {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                // trySend is used because the callback cannot suspend; when the flow's buffer is
                // full the value is dropped rather than waiting.
                trySend(true)
            }

            override fun onLost(network: Network) {
                // Each network reports separately, so false means one matching network went away.
                trySend(false)
            }
        }
        val request = NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build()
        connectivityManager.registerNetworkCallback(request, callback)
        // awaitClose keeps the producer open until the collector cancels, then unregisters the
        // callback so it does not outlive the collection.
        awaitClose { connectivityManager.unregisterNetworkCallback(callback) }
    }
}
