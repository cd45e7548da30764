/*
 * Wraps each SDK call in its request type and queues it on the network manager. Session init goes
 * through sendRequest with a callback, and all the others go through enqueueRequest. Every request
 * except session init and app config is marked storable first.
 */
package com.obsalio

/** Builds the SDK's requests and hands them to the network manager's queue (events and push state are stored until sent). */
class RequestSender(private val networkManager: NetworkManager) : EventSender {
    fun sendRequestSessionInit(callback: ResponseCallback) {
        networkManager.sendRequest(RequestSessionInit(), callback)
    }

    override fun <T : ObsalioEvent> sendRequestEvent(event: T) = enqueueStored(RequestEvent(event))

    fun sendRequestPushReceiveEvent(event: EventPushReceive) = enqueueStored(RequestPushReceiveEvent(event))

    fun sendRequestPushDismissEvent(event: EventPushDismiss) = enqueueStored(RequestPushDismissEvent(event))

    fun sendRequestAppConfig() {
        // App config requests are not marked storable, unlike the event and push-state requests.
        networkManager.enqueueRequest(RequestAppConfig())
    }

    fun sendRequestPushRegister(token: String) = enqueueStored(RequestPushRegister(token))

    fun sendRequestPushEnable(source: Int) = enqueueStored(RequestPushState(true, source))

    fun sendRequestPushDisable(source: Int) = enqueueStored(RequestPushState(false, source))

    private fun enqueueStored(request: RequestBase) {
        // The flag is set before the request is handed over, so it is already in place when the
        // queue first sees the request.
        request.isStorable = true
        networkManager.enqueueRequest(request)
    }
}
