/*
 * Tells whether the device has a connected network.
 */
package co.lanralia.feedback.data.helper

import android.content.Context
import android.net.ConnectivityManager

/**
 * Asks the system connectivity service for its active network and answers true only when that
 * network reports being connected.
 */
object NetworkHelper {
    @Suppress("DEPRECATION")
    fun isConnect(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return connectivityManager?.activeNetworkInfo?.isConnected == true
    }
}
