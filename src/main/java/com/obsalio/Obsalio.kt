package com.obsalio

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import com.obsalio.callbacks.NMDeeplinkCallback
import com.obsalio.callbacks.NMPushActionCallbacks
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * The SDK's public entry. The host calls Obsalio.init from its Application.onCreate; the api key, the push sender
 * id and the push API's base URL are the string resources obsalio_api_key, obsalio_sender_id and obsalio_base_url
 * (the system property obsalio.baseUrl overrides the last).
 */
object Obsalio {
    /** The push provider found at start (FCM or HMS library), null when none is there. */
    @JvmStatic
    var nmProviderComponent: NMProviderComponent? = null

    @JvmStatic
    var nmPushActionCallbacks: NMPushActionCallbacks? = null

    @JvmStatic
    var nmDeeplinkCallback: NMDeeplinkCallback? = null

    private val providerClasses = listOf("com.obsalio.nmfcm.NMFCMProvider", "com.obsalio.nmhms.NMHMSProvider")

    @JvmStatic
    fun logger(): ObsalioLogger = NMSDKModule.logger

    @JvmStatic
    fun init(context: Context) {
        val app = context.applicationContext
        NMMainModule.context = app
        NMSDKModule.logger = ObsalioLogger()
        NMSDKModule.storage = Storage(app)
        NMSDKModule.stateManager = StateManager(app, NMSDKModule.storage, GsonUtil.gson())
        NMSDKModule.persistenceAdapter = SQLitePersistenceAdapter(app, GsonUtil.gsonForStorage())
        NMSDKModule.obsalioCallbacks = OnNetworkResponseListener { _, response, _ -> onNetworkResponse(response) }
        nmProviderComponent = providerClasses.firstNotNullOfOrNull {
            runCatching { Class.forName(it).newInstance() as NMProviderComponent }.getOrNull()
        }
        NMSDKModule.networkManager = NetworkManager()
        NMSDKModule.requestSender = RequestSender(NMSDKModule.networkManager)
        NMSDKModule.actionManager = ActionManager()
        NMSDKModule.notificationHelper = NMNotificationHelper()
        NMSDKModule.imageFetcher = PushImageFetcher(app)
        NMSDKModule.carouselManager = NMCarouselManager(app, NMSDKModule.notificationHelper)
        NMSDKModule.pushManager = PushManager()
        NMVersionChecker.checkCompatibility()
        (app as? Application)?.registerActivityLifecycleCallbacks(AppLifecycleTracker)
        // BATTERY_LOW reaches only receivers registered at run time
        val batteryLow = IntentFilter(Intent.ACTION_BATTERY_LOW)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) app.registerReceiver(ObsalioBatteryReceiver(), batteryLow, Context.RECEIVER_NOT_EXPORTED)
        else app.registerReceiver(ObsalioBatteryReceiver(), batteryLow)
        startSession()
        NMSDKModule.pushManager.registerPush(app, NMSDKModule.stateManager.pushSenderId)
    }

    /** Queues the event for the push API (stored until sent). */
    @JvmStatic
    fun sendEvent(event: ObsalioEvent) {
        NMSDKModule.requestSender?.sendRequestEvent(event)
    }

    /** Starts a session; when the server or the network failed, again once the queue may send. */
    private fun startSession() {
        // The session and its app config are kept by obsalioCallbacks, which sees this response first
        NMSDKModule.requestSender.sendRequestSessionInit { _, error ->
            val networkManager = NMSDKModule.networkManager
            if (error != null && !networkManager.canSendRequest.value) {
                CoroutineScope(Dispatchers.Default).launch {
                    networkManager.canSendRequest.first { it }
                    startSession()
                }
            }
        }
    }

    private fun onNetworkResponse(response: ResponseBase?) {
        val stateManager = NMSDKModule.stateManager
        when (response) {
            is ResponseSessionInit -> {
                stateManager.appConfig = response.appConfig
                stateManager.identifiers.sessionId = response.sessionId
                stateManager.setSDKStarted(true)
            }
            is ResponseAppConfig -> stateManager.appConfig = response.appConfig
        }
    }
}
