package com.obsalio.nmfcm

import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import com.obsalio.NMProviderComponent
import com.obsalio.PushManager

/** The FCM provider: the token from Firebase Messaging, messages told apart by the SDK's data key. */
class NMFCMProvider : NMProviderComponent {
    override val provider = "FCM"

    override fun getDeviceToken(senderId: String, callback: (token: String?, error: String?) -> Unit) {
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (task.isSuccessful) callback(task.result, null) else callback(null, task.exception?.message ?: "FCM token failed")
        }
    }

    override fun isObsalioRemoteMsg(message: Any) = (message as? RemoteMessage)?.data?.containsKey(PushManager.KEY_PUSH_DATA) == true
}
