/*
 * Public entry point of the feedback SDK. It keeps the configured manager and routes health
 * checks, survey displays and event tracking to LanraliaSDKHelper. Each flow first compares a
 * caller-supplied code with the manager's code, then checks connectivity through the weakly held
 * context. It then chooses a full reload (getAll) when no MobileSdk instance is cached or the
 * codes differ, and a lighter trigger request (getTrigger) otherwise. init must run first: with no
 * manager, context is null and health checks, shows and tracking return without doing anything.
 */
package co.lanralia.feedback.managers

import android.content.Context
import co.lanralia.feedback.data.helper.LoggerHelper
import co.lanralia.feedback.data.helper.NetworkHelper
import co.lanralia.feedback.data.helper.LanraliaSDKHelper
import co.lanralia.feedback.data.helper.ViewMode
import co.lanralia.feedback.data.manager.LanraliaSharedPrefManager
import co.lanralia.feedback.data.model.MobileSdk
import co.lanralia.feedback.data.model.LanraliaCustomer
import co.lanralia.feedback.data.model.Title
import java.util.HashMap

object LanraliaSDK {
    private const val TAG = "LanraliaSDK"

    /**
     * Set only by init. Both context and the current code are read through it, so replacing it
     * switches both at once.
     */
    var manager: LanraliaSDKManager? = null

    /**
     * Null when init has not run or the Context has been garbage-collected; every flow below
     * treats null as a silent no-op.
     */
    val context: Context?
        get() = manager?.weakContext?.get()

    fun init(lanraliaSDKManager: LanraliaSDKManager) {
        manager = lanraliaSDKManager

        LoggerHelper.log(TAG, "Setup Lanralia SDK")
        LanraliaSDKHelper.getMobileSdkDetail()
    }

    fun healthCheck(
        language: String? = null,
        payload: HashMap<String, String>? = null,
        lanraliaCustomer: LanraliaCustomer? = null,
        code: String? = null,
        isHealthCheckSuccessful: (Boolean) -> Unit
    ) {
        val currentCode = manager?.code
        // A blank argument counts as no code: "  " becomes null and " abc " becomes "abc", so
        // blank input keeps the current code.
        val safeCode = code?.trim()?.takeIf { it.isNotEmpty() }

        // If code changed, force refresh entire SDK
        if (safeCode != null && currentCode != null && safeCode != currentCode) {
            // This refresh runs before the context and connectivity checks, so it is started even
            // offline or after the Context is gone.
            LanraliaSDKHelper.getAll(
                viewMode = ViewMode.DEFAULT,
                title = null,
                lanraliaCustomer = lanraliaCustomer,
                language = language,
                isForHealthCheck = true,
                payload = payload,
                isHealthCheckSuccessful = isHealthCheckSuccessful,
                codeOverride = safeCode
            )
            return
        }

        // Returning here never invokes isHealthCheckSuccessful, so a caller waiting on the
        // callback gets no answer.
        val currentContext = context ?: return
        if (!NetworkHelper.isConnect(currentContext)) {
            isHealthCheckSuccessful(false)
            return
        }

        val instance = MobileSdk.getInstance()
        // As in show: trigger only when the cached instance is for the code checked (the argument,
        // else the manager's). Otherwise, or when earlier setup failed and nothing is cached, the
        // whole configuration is fetched again and the callback is passed through.
        val effectiveCode = safeCode ?: currentCode
        if (instance == null || effectiveCode.isNullOrBlank() || effectiveCode != instance.code?.trim()) {
            if (instance == null) LoggerHelper.log(TAG, "Lanralia SDK init Failed before, getting SDK Detail...")
            LanraliaSDKHelper.getAll(
                viewMode = ViewMode.DEFAULT,
                title = null,
                lanraliaCustomer = lanraliaCustomer,
                language = language,
                isForHealthCheck = true,
                payload = payload,
                isHealthCheckSuccessful = isHealthCheckSuccessful,
                codeOverride = safeCode
            )
            return
        }

        val customer = LanraliaSDKHelper.mergeLanraliaCustomerToCustomer(lanraliaCustomer)
        LanraliaSDKHelper.getTrigger(
            viewMode = ViewMode.DEFAULT,
            title = null,
            customer = customer,
            language = language,
            isForHealthCheck = true,
            payload = payload,
            isHealthCheckSuccessful = isHealthCheckSuccessful,
            codeOverride = safeCode
        )
    }

    fun show(
        viewMode: ViewMode = ViewMode.DEFAULT,
        title: Title? = null,
        language: String? = null,
        payload: HashMap<String, String>? = null,
        lanraliaCustomer: LanraliaCustomer? = null,
        code: String? = null
    ) {
        val currentCode = manager?.code
        val safeCode = code?.trim()?.takeIf { it.isNotEmpty() }

        // If code changed, force refresh entire SDK
        if (safeCode != null && currentCode != null && safeCode != currentCode) {
            LanraliaSDKHelper.getAll(
                viewMode = viewMode,
                title = title,
                lanraliaCustomer = lanraliaCustomer,
                language = language,
                isForHealthCheck = false,
                payload = payload,
                isHealthCheckSuccessful = null,
                codeOverride = safeCode
            )
            return
        }

        val currentContext = context ?: return
        // When offline, show just returns, since there is no callback to report the failure to.
        if (!NetworkHelper.isConnect(currentContext)) {
            return
        }

        // With no argument the manager's code is used. An argument that differs from a non-null
        // current code has already gone through the refresh above.
        val effectiveCode = safeCode ?: currentCode
        val instance = MobileSdk.getInstance()
        // Trigger only when the cached code, trimmed, matches: effectiveCode "A" with
        // instance.code " A " triggers, while instance.code "C" falls through to getAll.
        if (instance != null && effectiveCode?.isNotBlank() == true && effectiveCode == instance.code?.trim()) {
            val customer = LanraliaSDKHelper.mergeLanraliaCustomerToCustomer(lanraliaCustomer)
            LanraliaSDKHelper.getTrigger(
                viewMode = viewMode,
                title = title,
                customer = customer,
                language = language,
                isForHealthCheck = false,
                payload = payload,
                isHealthCheckSuccessful = null,
                codeOverride = safeCode
            )
            return
        }

        if (instance == null) {
            LoggerHelper.log(TAG, "Lanralia SDK init Failed before, getting SDK Detail...")
        }

        // Reached when there is no instance, when effectiveCode is blank, or when it differs from
        // the cached code.
        LanraliaSDKHelper.getAll(
            viewMode = viewMode,
            title = title,
            lanraliaCustomer = lanraliaCustomer,
            language = language,
            isForHealthCheck = false,
            payload = payload,
            isHealthCheckSuccessful = null,
            codeOverride = safeCode
        )
    }

    fun track(
        event: String,
        payload: HashMap<String, String>? = null,
        lanraliaCustomer: LanraliaCustomer? = null,
        languageCode: String? = null
    ) {
        val currentContext = context ?: return
        // Offline events are dropped; nothing here queues them for later.
        if (NetworkHelper.isConnect(currentContext)) {
            val customer = LanraliaSDKHelper.mergeLanraliaCustomerToCustomer(lanraliaCustomer)
            LanraliaSDKHelper.getTrack(event, payload, customer, languageCode)
        }
    }

    fun clearAction() {
        // Does nothing when the shared-preferences manager has no instance.
        LanraliaSharedPrefManager.instance?.clear()
    }
}
