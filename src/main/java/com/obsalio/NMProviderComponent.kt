package com.obsalio

/** The push provider library (FCM: com.obsalio.nmfcm.NMFCMProvider, HMS: com.obsalio.nmhms.NMHMSProvider). */
interface NMProviderComponent {
    val provider: String
    fun getDeviceToken(senderId: String, callback: (token: String?, error: String?) -> Unit)
    fun isObsalioRemoteMsg(message: Any): Boolean
}
