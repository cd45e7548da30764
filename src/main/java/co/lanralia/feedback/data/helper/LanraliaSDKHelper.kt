/*
 * Runs the SDK's survey network flow. It fetches the mobile SDK detail, then requests a trigger
 * and passes it through the channel-status, hide-widget, display-once and display-rate gates
 * before launching LanraliaActivity with the trigger payload. Every detail and trigger body starts
 * from requiredFields, which reads the initialized manager and the app package name, so LanraliaSDK
 * must be initialized before any call. Results go back either through a health-check callback or
 * as LanraliaActions sent to the manager's close-status listener. The last view mode and title live
 * in shared object state, which each getAll call and each active getTrigger call overwrites.
 */
package co.lanralia.feedback.data.helper

import android.content.Intent

import co.lanralia.feedback.data.model.Customer
import co.lanralia.feedback.data.model.Event
import co.lanralia.feedback.data.model.MobileSdk
import co.lanralia.feedback.data.model.LanraliaCustomer
import co.lanralia.feedback.data.model.Title
import co.lanralia.feedback.data.model.Trigger
import co.lanralia.feedback.data.network.LanraliaRetrofitManager
import co.lanralia.feedback.managers.LanraliaSDK
import co.lanralia.feedback.managers.LanraliaSDKManager
import co.lanralia.feedback.presentation.activities.LanraliaActivity

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * A singleton, so mViewMode and mTitle are shared by every caller.
 */
object LanraliaSDKHelper {

    const val TAG = "LanraliaSDKHelper"

    /**
     * Throws IllegalArgumentException when the manager is missing; fetchSdkDetail and getTrigger
     * catch this through the try blocks around requiredFields.
     */
    private fun requireManager(): LanraliaSDKManager =
        LanraliaSDK.manager ?: throw IllegalArgumentException(
            "LanraliaSDK is not initialized. Call LanraliaSDK.init(...) first."
        )

    private fun platformId(): String = "android"

    /**
     * Yields an empty string when there is no context or application context, and requiredFields
     * then rejects it.
     */
    private fun bundleId(): String = LanraliaSDK.context?.applicationContext?.packageName.orEmpty()

    /**
     * Masks a value for logging. A blank value gives "", one of 8 characters or fewer gives "****"
     * and reveals nothing, and a longer one keeps its first and last four characters, so
     * "abcdefghijkl" becomes "abcd****ijkl".
     */
    private fun maskSecret(value: String?): String {
        val secret = value.orEmpty()
        if (secret.isBlank()) return ""
        if (secret.length <= 8) return "****"
        return secret.take(4) + "****" + secret.takeLast(4)
    }

    /**
     * Copies the body into a new map before overwriting entries, so the map that is actually sent
     * is never changed by logging.
     */
    private fun debugRequestLog(label: String, url: String, body: Map<String, Any?>) {
        // Keep logs safe: never print full access_key
        val sanitized = HashMap<String, Any>()
        for ((key, value) in body) sanitized[key] = value as Any
        // Always written, so a body with no access_key still logs the key, with an empty string.
        sanitized["access_key"] = maskSecret(body["access_key"]?.toString())
        // Avoid logging full customer/payload for privacy; only show keys presence.
        if (body.containsKey("customer")) sanitized["customer"] = "[present]"
        if (body.containsKey("payload")) {
            val payload = body["payload"]
            // Logs only the count of non-null keys, so a payload with keys a, b and c logs
            // "[keys=3]".
            if (payload is Map<*, *>) sanitized["payload"] = "[keys=${payload.keys.filterNotNull().size}]"
            else if (payload != null) sanitized["payload"] = "[present]"
        }
        LoggerHelper.log(TAG, "$label -> url=$url body=$sanitized")
    }

    /**
     * Builds the five fields that every detail and trigger request carries. Only code and
     * bundle_id are checked for emptiness; app_id and access_key go in as the manager returns
     * them.
     */
    private fun requiredFields(codeOverride: String? = null): HashMap<String, String> {
        val manager = requireManager()
        // A non-null override replaces the manager's code even when it is blank. The override "  "
        // trims to "" and throws here, and the manager's code is never tried.
        val effectiveCode = (codeOverride ?: manager.code).trim()
        if (effectiveCode.isEmpty()) {
            throw IllegalStateException("code cannot be empty. Provide it in init(...) or via code override.")
        }
        val bundleId = bundleId().trim()
        if (bundleId.isEmpty()) {
            throw IllegalStateException("bundle_id cannot be empty (packageName).")
        }

        return hashMapOf(
            "app_id" to manager.applicationId,
            "access_key" to manager.accessKey,
            "code" to effectiveCode,
            "platform_id" to platformId(),
            "bundle_id" to bundleId
        )
    }

    /**
     * Widens the required fields to Any? so the customer object and payload map can sit beside
     * them. Both keys are left out entirely when null, rather than sent as null.
     */
    private fun triggerRequestBody(
        customer: Customer?,
        payload: HashMap<String, String>?,
        codeOverride: String? = null
    ): HashMap<String, Any?> {
        val body = HashMap<String, Any?>()
        body.putAll(requiredFields(codeOverride))
        if (customer != null) body["customer"] = customer
        if (payload != null) body["payload"] = payload
        return body
    }

    /**
     * Written by getAll and by getTrigger when the channel is not passive.
     */
    private var mViewMode: ViewMode = ViewMode.DEFAULT
    private var mTitle: Title? = null

    // Helper function to check for null or empty strings
    fun checkNotEmpty(value: String?, message: String): String? {
        require(!value.isNullOrEmpty()) { message }
        return value
    }

    /**
     * Reports its outcome only as INIT_SUCCESS or INIT_FAILED through the listener, because the
     * completion callback is ignored.
     */
    fun getMobileSdkDetail() {
        fetchSdkDetail(null, true) { /* no-op */ }
    }

    /**
     * Calls onComplete exactly once on every path, either synchronously on an early exit or later
     * from the Retrofit callback. When triggerInitEvents is set, each failure after the context
     * check also fires INIT_FAILED.
     */
    fun fetchSdkDetail(
        codeOverride: String?,
        triggerInitEvents: Boolean = false,
        onComplete: (Boolean) -> Unit
    ) {
        val context = LanraliaSDK.context
        // Unlike the later failures, a missing context returns false without firing INIT_FAILED.
        if (context == null) {
            onComplete(false)
            return
        }

        if (!NetworkHelper.isConnect(context)) {
            LoggerHelper.log(TAG, "SDK Detail Fetch Failed: No Internet Connection")
            if (triggerInitEvents) {
                triggerEvent(LanraliaActions.INIT_FAILED)
            }
            onComplete(false)
            return
        }

        // Catches anything requiredFields throws, including an uninitialized manager and an empty
        // code or bundle id, and turns it into a false completion.
        val map = try {
            requiredFields(codeOverride)
        } catch (e: Throwable) {
            LoggerHelper.log(TAG, "SDK Detail Fetch Failed: ${e.message}")
            if (triggerInitEvents) {
                triggerEvent(LanraliaActions.INIT_FAILED)
            }
            onComplete(false)
            return
        }

        val call = LanraliaRetrofitManager.getInstance().ensureService()?.getSdkDetail(map)
        if (call == null) {
            LoggerHelper.log(TAG, "SDK Detail Fetch Failed: ApiService is null (ensureService returned null)")
            if (triggerInitEvents) {
                triggerEvent(LanraliaActions.INIT_FAILED)
            }
            onComplete(false)
            return
        }

        // Logs the sanitized copy; the unmasked map is what the call sends.
        debugRequestLog("SDK Detail Request", call.request().url().toString(), map)

        call.enqueue(object : Callback<MobileSdk> {
            override fun onResponse(call: Call<MobileSdk>, response: Response<MobileSdk>) {
                // Only exactly 200 counts as success here, so a 201 or 204 takes the failure
                // branch.
                if (response.code() == 200) {
                    LoggerHelper.log(TAG, "SDK Detail Fetch Successful")
                    // A 200 with a null body skips saving but is still reported as success.
                    response.body()?.saveSdkDetail()
                    if (triggerInitEvents) {
                        triggerEvent(LanraliaActions.INIT_SUCCESS)
                    }
                    onComplete(true)
                } else {
                    // Cut to 500 characters. string() reads the error stream, so it can be read
                    // only once.
                    val errBody = response.errorBody()?.string()?.take(500)
                    LoggerHelper.log(TAG, "SDK Detail Fetch Failed. Response Code: $response errorBody=$errBody")
                    if (triggerInitEvents) {
                        triggerEvent(LanraliaActions.INIT_FAILED)
                    }
                    onComplete(false)
                }
            }

            override fun onFailure(call: Call<MobileSdk>, t: Throwable) {
                LoggerHelper.log(TAG, "SDK Detail Fetch Failed: ${t.message}")
                if (triggerInitEvents) {
                    triggerEvent(LanraliaActions.INIT_FAILED)
                }
                onComplete(false)
            }
        })
    }

    /**
     * Runs getTrigger inside the detail callback, so the trigger gates read the MobileSdk that was
     * just saved. If the detail fetch fails, only the health-check callback hears of it, and only
     * in health-check mode. No event fires, because init events are off here.
     */
    fun getAll(
        viewMode: ViewMode,
        title: Title?,
        lanraliaCustomer: LanraliaCustomer?,
        language: String?,
        isForHealthCheck: Boolean,
        payload: HashMap<String, String>?,
        isHealthCheckSuccessful: ((Boolean) -> Unit)?,
        codeOverride: String? = null
    ) {
        mTitle = title
        mViewMode = viewMode

        // Fetch the SDK detail first, then request the trigger.
        fetchSdkDetail(codeOverride, false) { ok ->
            if (!ok) {
                if (isForHealthCheck) {
                    isHealthCheckSuccessful?.invoke(false)
                }
                return@fetchSdkDetail
            }

            // Converted only after the detail fetch succeeds, since a failure returns before this
            // point.
            val customer: Customer? = mergeLanraliaCustomerToCustomer(lanraliaCustomer)

            getTrigger(
                viewMode,
                title,
                customer,
                language,
                isForHealthCheck,
                payload,
                isHealthCheckSuccessful,
                codeOverride
            )
        }
    }


    /**
     * Applies the gates in order: passive channel, hide widget, display once, display rate, then
     * launch. When isForHealthCheck is set and the callback is non-null, each outcome goes to the
     * callback, which gets true only after the trigger is saved, and no activity starts. Otherwise
     * most outcomes become events.
     */
    fun getTrigger(
        viewMode: ViewMode,
        title: Title?,
        customer: Customer?,
        language: String?,
        isForHealthCheck: Boolean,
        payload: HashMap<String, String>?,
        isHealthCheckSuccessful: ((Boolean) -> Unit)?,
        codeOverride: String? = null
    ) {
        val mobileChannel = MobileSdk.getInstance()?.getMobileChannel()
        // A missing MobileSdk or channel makes this comparison false, so the channel is treated as
        // active.
        if (mobileChannel?.status == "passive") {
            // Channel is passive, do not trigger the survey
            LoggerHelper.log(TAG, "Survey is passive")
            // Health-check mode with a null callback falls through to the event.
            if (isForHealthCheck && isHealthCheckSuccessful != null) {
                isHealthCheckSuccessful(false)
            } else {
                triggerEvent(LanraliaActions.CHANNEL_PASSIVE)
            }
        } else {
            // Channel is active, proceed with triggering the survey
            mTitle = title
            mViewMode = viewMode
            // Returns silently, with no callback or event, when the manager is missing.
            if (LanraliaSDK.manager == null) {
                return
            } else {
                val map = try {
                    triggerRequestBody(customer, payload, codeOverride)
                } catch (e: Throwable) {
                    LoggerHelper.log(TAG, "SDK Trigger Fetch Failed: ${e.message}")
                    if (isForHealthCheck && isHealthCheckSuccessful != null) {
                        isHealthCheckSuccessful(false)
                    }
                    return
                }

                val call = LanraliaRetrofitManager.getInstance().ensureService()?.getTrigger(map)
                if (call == null) {
                    LoggerHelper.log(TAG, "SDK Trigger Fetch Failed: ApiService is null (ensureService returned null)")
                    if (isForHealthCheck && isHealthCheckSuccessful != null) {
                        isHealthCheckSuccessful(false)
                    }
                    return
                }

                debugRequestLog("SDK Trigger Request", call.request().url().toString(), map)

                call.enqueue(object : Callback<Trigger> {

                    override fun onResponse(
                        call: Call<Trigger>,
                        response: Response<Trigger>
                    ) {
                        // Accepts any 2xx, unlike the exact 200 check in fetchSdkDetail.
                        if (response.isSuccessful) {
                            if(response.body() != null) {
                                if (response.body()?.flowId != null) {
                                    LoggerHelper.log(TAG, "SDK Trigger Fetch Successful")
                                    var responseBody: Trigger? = response.body()
                                    var hideWidgetType: String? = null
                                    // When hideWidget is true but hideWidgetType is null, the
                                    // checks fall through to display once. Only the first type is
                                    // examined, and any value other than QUOTA_EXCEEDED is treated
                                    // as an already-opened survey.
                                    if (responseBody?.hideWidget == true) {
                                        if (response.body()?.hideWidgetType != null) {
                                            hideWidgetType = response.body()?.hideWidgetType?.first()
                                            if (hideWidgetType == QUOTA_EXCEEDED) {
                                                LoggerHelper.log(TAG, "The Quota Exceeded")
                                                if (isForHealthCheck && isHealthCheckSuccessful != null) {
                                                    isHealthCheckSuccessful(false)
                                                } else {
                                                    triggerEvent(LanraliaActions.CHANNEL_QUOTA_EXCEEDED)
                                                }
                                                return
                                            } else {
                                                LoggerHelper.log(TAG, "The Customer Already Opened Survey")
                                                if (isForHealthCheck && isHealthCheckSuccessful != null) {
                                                    isHealthCheckSuccessful(false)
                                                } else {
                                                    triggerEvent(LanraliaActions.PREVENT_MULTIPLE_FEEDBACK)
                                                }
                                                return
                                            }
                                        }
                                    }
                                    // Uses the untrimmed override or manager code as the
                                    // preferences key, and an empty string if the manager is gone
                                    // by now. The same key is sent to the activity as "code".
                                    val codeKey = codeOverride ?: LanraliaSDK.manager?.code.orEmpty()
                                    if (isDisplayOnce(codeKey)) {
                                        LoggerHelper.log(TAG, "Survey skipped due to display_once (already shown or delay period)")
                                        if (isForHealthCheck && isHealthCheckSuccessful != null) {
                                            isHealthCheckSuccessful(false)
                                        } else {
                                            triggerEvent(LanraliaActions.DISPLAY_ONCE)
                                        }
                                        return
                                    }

                                    // Check on showing the Survey
                                    val displayRate = response.body()?.displayRate
                                        ?: MobileSdk.getInstance()?.displayRate
                                        ?: 100
                                    // The rate falls back from the trigger's value to the saved
                                    // SDK value and then to 100. For example, a null trigger rate
                                    // with an SDK rate of 30 passes 30.
                                    val shouldShow = LanraliaSharedPrefHelper.shouldShowByDisplayRate(
                                        codeKey,
                                        displayRate
                                    )
                                    if (!shouldShow) {
                                        LoggerHelper.log(TAG, "Survey skipped due to display_rate=$displayRate")
                                        if (isForHealthCheck && isHealthCheckSuccessful != null) {
                                            isHealthCheckSuccessful(false)
                                        } else {
                                            triggerEvent(LanraliaActions.DISPLAY_RATE_LIMITED)
                                        }
                                        return
                                    }
                                    // Save the trigger once the display_rate check passed.
                                    response.body()?.saveTrigger()
                                    // A successful health check ends here and never opens the
                                    // survey UI.
                                    if (isForHealthCheck && isHealthCheckSuccessful != null) {
                                        isHealthCheckSuccessful(true)
                                        return
                                    }
                                    val context = LanraliaSDK.context
                                    // With no context the trigger is saved but nothing is shown
                                    // and no event fires.
                                    if (context != null) {
                                        val intent = Intent()
                                        intent.setClass(context, LanraliaActivity::class.java)
                                        // NEW_TASK lets startActivity work from a non-activity
                                        // context such as the application context. SINGLE_TOP
                                        // reuses an instance already at the top instead of
                                        // stacking another.
                                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
                                        intent.putExtra("code", codeKey)
                                        // Taken from the saved MobileSdk, not from the trigger
                                        // response.
                                        intent.putExtra("displayOnce", MobileSdk.getInstance()?.displayOnce == true)
                                        intent.putExtra("lang", language)
                                        // Passes the trigger's payload string on under the key
                                        // base64String.
                                        intent.putExtra("base64String", response.body()?.payload)
                                        intent.putExtra("defaultViewMode", viewMode.id)
                                        intent.putExtra("titleText", title?.text)
                                        intent.putExtra("titleTextSize", title?.textSize)
                                        intent.putExtra("titleTextStyle", title?.textStyle)
                                        intent.putExtra("titleTextColor", title?.textColor)
                                        intent.putExtra("titleBackgroundColor", title?.backgroundColor)
                                        intent.putExtra("titleFontStyle", title?.fontStyle)
                                        context.startActivity(intent)
                                    }

                                } else {
                                    // A response with no flowId is only logged in normal mode; no
                                    // event fires.
                                    LoggerHelper.log(TAG, "SDK Trigger Fetch Failed: flowId is null")
                                    if (isForHealthCheck && isHealthCheckSuccessful != null) {
                                        isHealthCheckSuccessful(false)
                                    }
                                }
                            }else {
                                LoggerHelper.log(TAG, "SDK Trigger Fetch Failed: Response body is null")
                                if (isForHealthCheck && isHealthCheckSuccessful != null) {
                                    isHealthCheckSuccessful(false)
                                }
                            }

                        }else {
                            val errBody = response.errorBody()?.string()?.take(500)
                            LoggerHelper.log(TAG, "SDK Trigger Fetch Failed: Response Code: $response errorBody=$errBody")
                            if (isForHealthCheck && isHealthCheckSuccessful != null) {
                                isHealthCheckSuccessful(false)
                            }
                        }
                    }

                    override fun onFailure(call: Call<Trigger>, t: Throwable) {
                        LoggerHelper.log(TAG, "Sdk Trigger Failed ${t.message}")
                        if (isForHealthCheck && isHealthCheckSuccessful != null) {
                            isHealthCheckSuccessful(false)
                        }
                    }

                })
            }
        }
    }

    /**
     * Unlike detail and trigger, the body holds only the event and the optional payload and
     * customer, with none of the requiredFields entries. The call goes to the manager's event URL
     * and is fire-and-forget. It returns silently when the manager or service is missing, ignores
     * every response and only logs transport failures.
     */
    fun getTrack(
        event: String,
        payload: HashMap<String, String>?,
        customer: Customer?,
        languageCode: String? = null
    ) {
        val data = HashMap<String, Any>()
        data["event"] = event
        if (payload != null) data["payload"] = payload
        if (customer != null) data["customer"] = customer


        val manager = LanraliaSDK.manager
        if (manager == null) return

        val call = LanraliaRetrofitManager.getInstance().ensureService()?.getTrack(manager.eventUrl, data)
        if (call == null) {
            return
        }

        call.enqueue(object : Callback<Event> {
            override fun onResponse(call: Call<Event>, response: Response<Event>) {
                // Nothing to do
            }

            override fun onFailure(call: Call<Event>, t: Throwable) {
                LoggerHelper.log(TAG, "Sdk Track Failed: ${t.message}")
            }

        })
    }

    /**
     * Copies the five customer fields one-to-one. A null input gives null, and name and externalId
     * are passed by position.
     */
    fun mergeLanraliaCustomerToCustomer(lanraliaCustomer: LanraliaCustomer?): Customer? {
        var customer: Customer? = null
        if (lanraliaCustomer != null) {
            customer =
                Customer(
                    lanraliaCustomer.name,
                    lanraliaCustomer.externalId,
                    email = lanraliaCustomer.email,
                    phoneNumber = lanraliaCustomer.phoneNumber,
                    customAttributes = lanraliaCustomer.customAttributes
                )
        }
        return customer
    }

    /**
     * When display-once is off, or no MobileSdk is saved, clears the stored display-once keys for
     * this code and reports false, so turning it back on starts from a clean state. Otherwise the
     * stored state decides, with a missing delay period taken as 0.
     */
    private fun isDisplayOnce(codeKey: String): Boolean {
        if (MobileSdk.getInstance()?.displayOnce != true) {
            LanraliaSharedPrefHelper.removeDisplayOnceKeysForCode(codeKey)
            return false
        }

        val delayPeriod = MobileSdk.getInstance()?.displayOnceDelayPeriod ?: 0
        return LanraliaSharedPrefHelper.readDisplayOnce(codeKey, delayPeriod.toLong())
    }

    /**
     * Only logs when there is no manager or no listener; the action is dropped.
     */
    private fun triggerEvent(action: LanraliaActions) {
        LoggerHelper.log(TAG, "Triggering event: $action")
        LanraliaSDK.manager?.closeStatusActionListener?.action(action)
    }

    /**
     * Compared only against the first entry of hideWidgetType.
     */
    const val QUOTA_EXCEEDED = "channel_quota_exceeded"
}
