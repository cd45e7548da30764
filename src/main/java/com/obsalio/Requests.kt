package com.obsalio

import java.util.concurrent.atomic.AtomicLong

/** The session and device ids every request carries. */
class Identifiers(var sessionId: String?, val deviceId: String?) {
    /** The identifier block a web widget's URL carries. */
    val blockForWebWidget get() = "did=$deviceId&sid=$sessionId"
}

/** The app's configuration from the server: its version and the web popups' HTML templates. */
class AppConfig {
    val version: Int = 0
    val htmlTemplates: Map<String, String>? = null
    val privateProfileInfoList: List<String>? = null
}

/**
 * A request to the push API, POSTed as JSON to baseUrl + apiVersion + path(). The queue sends higher priorities
 * first, equal ones in the order they were queued; the transient fields stay out of the body and the stored row.
 */
abstract class RequestBase : StorageObject(), Comparable<RequestBase> {
    @Transient var priority = 0
    @Transient var isStorable = false
    @Transient private var order = 0L
    var identifiers: Identifiers? = null

    open val apiVersion get() = "v1/"

    abstract fun path(): String

    open fun responseClass(): Class<out ResponseBase> = ResponseBase::class.java

    internal fun order(): Long {
        if (order == 0L) order = SEQUENCE.incrementAndGet()
        return order
    }

    override fun compareTo(other: RequestBase) = if (priority != other.priority) other.priority.compareTo(priority) else order().compareTo(other.order())

    private companion object {
        val SEQUENCE = AtomicLong()
    }
}

class RequestSessionInit(val os: String = "ANDROID", val sdkv: String = "4.9.2", val provider: String? = Obsalio.nmProviderComponent?.provider) : RequestBase() {
    override fun path() = "session"
    override fun responseClass() = ResponseSessionInit::class.java
}

class RequestAppConfig : RequestBase() {
    override fun path() = "config"
    override fun responseClass() = ResponseAppConfig::class.java
}

internal class RequestUserUpdate(val attributes: Map<String, NMProfileAttributeChangeRequest<*>>) : RequestBase() {
    override fun path() = "user"
    override fun responseClass() = ResponseUserIdentify::class.java
}

class RequestGeofenceEvent(val event: ObsalioEvent) : RequestBase() {
    override fun path() = "geofence"
}

open class RequestEvent(val event: ObsalioEvent) : RequestBase() {
    override fun path() = "event"
}

class RequestPushReceiveEvent(event: ObsalioEvent) : RequestEvent(event) {
    override fun path() = "push/receive"
}

class RequestPushDismissEvent(event: ObsalioEvent) : RequestEvent(event) {
    override fun path() = "push/dismiss"
}

class RequestPushRegister(val token: String, val provider: String? = Obsalio.nmProviderComponent?.provider) : RequestBase() {
    override fun path() = "push/register"
}

/** Push enabled or disabled, by the system (source 0) or the app (1). */
class RequestPushState(val enabled: Boolean, val source: Int) : RequestBase() {
    override fun path() = if (enabled) "push/enable" else "push/disable"
}

open class ResponseBase

class ResponseSessionInit(val sessionId: String?, val appConfig: AppConfig?) : ResponseBase()

class ResponseAppConfig(val appConfig: AppConfig?) : ResponseBase()

class ResponseUserIdentify : ResponseBase()

fun interface ResponseCallback {
    fun onResponse(response: ResponseBase?, error: ObsalioError?)
}

/** Where responses of queued requests go (Obsalio keeps the session and the app config from them). */
fun interface OnNetworkResponseListener {
    fun onNetworkResponse(request: RequestBase, response: ResponseBase?, error: ObsalioError?)
}

class ObsalioError(val code: Int, val message: String?) {
    override fun toString() = "ObsalioError($code, $message)"

    companion object {
        @JvmStatic
        fun noApiKeyInstance() = ObsalioError(-2, "No api key")
    }
}
