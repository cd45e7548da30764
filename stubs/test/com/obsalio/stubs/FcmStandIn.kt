package com.obsalio.stubs

import android.app.Service
import android.content.Context
import android.content.Intent
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.robolectric.Robolectric

/**
 * Stand-in for Firebase Cloud Messaging's delivery (Firebase's servers): finds the app's service for
 * com.google.firebase.MESSAGING_EVENT in its manifest, starts it and hands it the message.
 */
object FcmStandIn {
    fun deliver(context: Context, from: String, data: Map<String, String>) {
        val intent = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.packageName)
        val info = context.packageManager.queryIntentServices(intent, 0).single().serviceInfo
        @Suppress("UNCHECKED_CAST")
        val serviceClass = Class.forName(info.name) as Class<out Service>
        val service = Robolectric.buildService(serviceClass, intent).create().get() as FirebaseMessagingService
        service.onMessageReceived(RemoteMessage(from, data))
    }
}
