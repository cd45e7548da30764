/*
 * Sends SDK requests to the API in two ways: queued requests wait in a priority queue and go out
 * one at a time, while requests with a callback are sent at once and skip the queue. Storable
 * queued requests are also saved through the persistence adapter and reloaded when the manager is
 * built. A boolean StateFlow gate is closed by lost connectivity or by server and network errors,
 * and is reopened by connectivity or a back-off timer; reopening stops the timer and restarts the
 * queue. Each delivered response triggers sendRequestFromQueue, so the queue advances through the
 * response chain.
 */
package com.obsalio

import androidx.annotation.VisibleForTesting
import java.util.concurrent.Executors
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.flow.zip
import okhttp3.ResponseBody
import retrofit2.Call

class NetworkManager() : NetworkRequester {

    private val context = NMMainModule.context

    private val persistenceAdapter = NMSDKModule.persistenceAdapter
    private val nmApiInterface = NMNetworkModule.nmApiInterface
    private val stateManager = NMSDKModule.stateManager
    private val logger = NMSDKModule.logger

    /**
     * Matched with isInstance, so subclasses of these classes also count as sendable without a
     * session id.
     */
    private val requestsThatCanBeSendWithoutSessionId = listOf(
        RequestGeofenceEvent::class,
        RequestPushReceiveEvent::class,
        RequestPushDismissEvent::class,
        RequestAppConfig::class
    )

    /**
     * Gate for queued sends; direct sends through sendRequest with a callback ignore it.
     */
    @VisibleForTesting
    internal val canSendRequest: MutableStateFlow<Boolean> = MutableStateFlow(true)

    /**
     * Counts in-flight requests from both the queued and the direct path; the queue sends only
     * while it is zero.
     */
    @VisibleForTesting
    internal val ongoingRequestCount = AtomicInteger(0)

    /**
     * Order comes from RequestBase's natural ordering; the head is peeked and removed only once
     * the request is finished.
     */
    private val queue = PriorityBlockingQueue<RequestBase>()

    companion object {
        // Applies only to requests whose priority is 0.
        private const val QUEUE_MAX_EVENT_LIMIT = 1000
        // The multiplier grows 1, 3, 9, 27, 81, 243, giving delays of 60 s up to 4860 s; once it
        // passes 81, no new timer is scheduled until a successful completion resets it.
        private const val DB_RETRY_TIMER_LIMIT_IN_MINUTES = 81
        private const val DB_RETRY_TIMER_MULTIPLIER = 3
        private const val ONE_MINUTE_IN_SECONDS: Long = 60
    }

    private var scheduler: ScheduledExecutorService? = null
    private var schedulerTimeIntervalMultiplier = 1
    private val schedulerLock = Any()

    init {
        // Persisted requests are reloaded before the observers start, so the first reopening of
        // the gate finds them in the queue.
        queueDatabaseRequestsIfAnyExists()

        CoroutineScope(Dispatchers.Default).launch {
            // Zipping the flow with itself minus its first value pairs each emitted value with the
            // next, so (false, true) marks the moment the gate reopens.
            canSendRequest
                .zip(canSendRequest.drop(1)) { prev, curr -> Pair(prev, curr) }
                .catch { }
                .collect { (prev, curr) ->
                    if (!prev && curr) {
                        // The timer is stopped first so it does not keep reopening the gate while
                        // the queue drains.
                        stopRequestRetryProcessScheduler()
                        sendRequestFromQueue()
                    }
                }
        }

        CoroutineScope(Dispatchers.Default).launch {
            val networkObserver = NMNetworkObserver(context)
            networkObserver.registerNetworkCallback().collect { isConnected ->
                when (isConnected) {
                    true -> canSendRequest.update { true }
                    false -> canSendRequest.update { false }
                }
            }
        }
    }

    /**
     * A request with a callback reports to that callback, and identify or session-init successes
     * also reach the global callbacks; a request without a callback reports only globally. On
     * errors responseBase is null, so errors for callback requests reach only the callback.
     */
    internal fun deliverResponse(requestBase: RequestBase,
                                 responseBase: ResponseBase?,
                                 obsalioError: ObsalioError?,
                                 responseCallback: ResponseCallback?) {
        if (responseCallback != null) {
            if (responseBase is ResponseUserIdentify || responseBase is ResponseSessionInit) {
                NMSDKModule.obsalioCallbacks.onNetworkResponse(requestBase, responseBase, obsalioError)
            }
            responseCallback.onResponse(responseBase, obsalioError)
        } else {
            NMSDKModule.obsalioCallbacks.onNetworkResponse(requestBase, responseBase, obsalioError)
        }
        sendRequestFromQueue()
    }

    /**
     * True unless the request is an instance of one of the listed classes.
     */
    private fun doesRequestRequireSessionId(request: RequestBase): Boolean {
        return requestsThatCanBeSendWithoutSessionId.none { it.isInstance(request) }
    }

    /**
     * Resetting the multiplier makes the next failure wait 60 s again.
     */
    @VisibleForTesting
    internal fun onQueueRequestCompleted(requestBase: RequestBase) {
        queue.remove(requestBase)
        if (requestBase.isStorable) {
            removeRequestFromDatabase(requestBase)
        }
        // Reset back-off timer.
        schedulerTimeIntervalMultiplier = 1
    }

    private fun queueDatabaseRequestsIfAnyExists() {
        // RequestUserUpdate is checked before the RequestBase branch so it gets priority 999;
        // other requests get 10. Both are non-zero, so the queue limit never drops them, and
        // isAlreadyStored keeps them from being saved twice.
        persistenceAdapter.fetchObjects {
            it?.forEach { request ->
                when (request) {
                    is RequestUserUpdate -> {
                        request.priority = 999
                        request.isStorable = true
                        enqueueRequest(request, true)
                    }
                    is RequestBase -> {
                        request.priority = 10
                        request.isStorable = true
                        enqueueRequest(request, true)
                    }
                }
            }
        }
    }

    private fun removeRequestFromDatabase(requestBase: RequestBase) {
        persistenceAdapter.removeObject(requestBase)
    }

    @VisibleForTesting
    internal fun scheduleRequestRetryProcess() {
        // The delay uses the multiplier before it is tripled, e.g. first call 60 s, next 180 s.
        if (schedulerTimeIntervalMultiplier > DB_RETRY_TIMER_LIMIT_IN_MINUTES) return

        val delayInSeconds = schedulerTimeIntervalMultiplier * ONE_MINUTE_IN_SECONDS

        synchronized(schedulerLock) {
            // A timer is created only when none is running, so repeated failures during one outage
            // do not stack timers.
            if (scheduler == null || scheduler!!.isShutdown) {
                // Increase back-off timer.
                schedulerTimeIntervalMultiplier *= DB_RETRY_TIMER_MULTIPLIER

                val localScheduler = Executors.newSingleThreadScheduledExecutor()
                scheduler = localScheduler

                try {
                    // Fires repeatedly, reopening the gate every delay until
                    // stopRequestRetryProcessScheduler shuts it down.
                    localScheduler.scheduleWithFixedDelay({
                        canSendRequest.update { true }
                    }, delayInSeconds, delayInSeconds, TimeUnit.SECONDS)
                    logger.d("Schedule timer with %d seconds for retry requests.", delayInSeconds)
                } catch (ex: Throwable) {
                    logger.e("Failed to schedule retry process: ${ex.message}")
                    scheduler = null
                }
            }
        }
    }

    @VisibleForTesting
    @Synchronized
    internal fun sendRequestFromQueue() {
        // Synchronized so concurrent callers from responses, the gate observer and enqueueRequest
        // check and start a request one at a time.
        val apiKey = stateManager.apiKey
        if (apiKey.isNullOrEmpty()) return

        // Peek, not poll: a request that failed with a retryable status stays at the head and is
        // sent again.
        val request = queue.peek() ?: return

        val doesRequestHasSession = !stateManager.identifiers.sessionId.isNullOrEmpty()
        val requiresSessionId = doesRequestRequireSessionId(request)

        if (canSendRequest.value && (doesRequestHasSession || !requiresSessionId) && ongoingRequestCount.get() == 0) {
            startRequest(request, null)
        }
    }

    private fun startRequest(request: RequestBase, responseCallback: ResponseCallback?) {
        // Incremented before anything else so a concurrent sendRequestFromQueue sees the request
        // as in flight.
        ongoingRequestCount.incrementAndGet()
        try {
            // Missing identifiers or session id are filled from the current state just before
            // sending, so a request queued before a session existed picks up the later session id.
            if (request.identifiers == null) {
                request.identifiers = stateManager.identifiers
            }
            if (request.identifiers?.sessionId.isNullOrEmpty()) {
                request.identifiers?.sessionId = stateManager.identifiers.sessionId
            }
            // The URL is built as baseUrl + apiVersion + path.
            val apiCall: Call<ResponseBody> = nmApiInterface.sendRequest("${stateManager.baseUrl}${request.apiVersion}${request.path()}", stateManager.headersMap, request)
            apiCall.enqueue(object : NMRetrofitCallback<ResponseBody>(request) {
                override fun handleError(error: ObsalioError, httpStatusCode: Int?) {
                    ongoingRequestCount.decrementAndGet()
                    // Queue handling applies to queued requests and to session-init even when it
                    // has a callback.
                    if (responseCallback == null || request is RequestSessionInit) {
                        when (httpStatusCode) {
                            in 500..599, null -> {
                                canSendRequest.update { false }
                                scheduleRequestRetryProcess()
                            }
                            else -> onQueueRequestCompleted(request)
                        }
                    }
                    deliverResponse(request, null, error, responseCallback)
                }

                override fun handleResponseData(response: ResponseBase) {
                    ongoingRequestCount.decrementAndGet()
                    // Only queued requests are removed; direct ones were never offered to the
                    // queue.
                    if (responseCallback == null) {
                        onQueueRequestCompleted(request)
                    }
                    deliverResponse(request, response, null, responseCallback)
                }
            })
        } catch (ex: Exception) {
            // yes this might throw exception.
            ongoingRequestCount.decrementAndGet()
            logger.e(ex.message)
            // Direct callers get error code -1.
            responseCallback?.onResponse(null, ObsalioError(-1, ex.message))
        }
    }

    @VisibleForTesting
    internal fun stopRequestRetryProcessScheduler() {
        synchronized(schedulerLock) {
            scheduler?.let {
                // shutdownNow cancels the pending reopening; nulling lets the next failure build a
                // fresh timer.
                it.shutdownNow()
                scheduler = null
                logger.d("Stop retry scheduler.")
            }
        }
    }

    fun enqueueRequest(request: RequestBase) {
        // Public path for new requests, which are saved to storage when storable.
        enqueueRequest(request, false)
    }

    fun saveRequestToDatabase(request: RequestBase) {
        persistenceAdapter.saveObject(request)
    }

    override fun sendRequest(requestBase: RequestBase) = enqueueRequest(requestBase)

    /**
     * Direct send: only the API key is checked, not the gate or the in-flight count.
     */
    override fun sendRequest(request: RequestBase, responseCallback: ResponseCallback?) {
        val apiKey = stateManager.apiKey
        if (apiKey.isNullOrEmpty()) {
            responseCallback?.onResponse(null, ObsalioError.noApiKeyInstance())
        } else {
            startRequest(request, responseCallback)
        }
    }

    private fun enqueueRequest(request: RequestBase, isAlreadyStored: Boolean) {
        // The check uses > on the count before the offer, so up to 1001 requests can be queued
        // before priority-0 ones are dropped.
        if (queue.count() > QUEUE_MAX_EVENT_LIMIT && request.priority == 0) {
            logger.d("queue event limit was reached skip enqueue.")
            return
        }
        logger.d("enqueue request ${request::class.simpleName}")
        // order() is called before offer, so whatever it sets is in place when the queue positions
        // the request.
        request.order()
        queue.offer(request)
        if (request.isStorable && !isAlreadyStored) {
            saveRequestToDatabase(request)
        }
        // Only a request landing in an empty queue starts sending here; otherwise the response
        // chain picks it up.
        if (queue.count() == 1) {
            sendRequestFromQueue()
        }
    }
}
