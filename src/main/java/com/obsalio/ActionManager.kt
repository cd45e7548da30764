/*
 * Turns a push or popup action object into app behaviour: performAction reads the numeric "at"
 * type and either opens the app, opens a deep link, sends an event, asks for an in-app review, or
 * shows a web view or widget. Showing web content takes two steps. showWebView stores a Popup in
 * stateManager and starts an activity or sends a broadcast. handleWebContent later takes that
 * popup out of stateManager, reports it as shown, and loads the WebView from a URL or from a
 * stored HTML template. stateManager's popup and waitingPushObject are shared across calls, and
 * performAction clears them afterwards except for web view actions.
 */
package com.obsalio

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import com.google.gson.JsonObject

class ActionManager : ActionPerformer {

    /**
     * Set by callers of performAction; it decides whether a web view is forced on screen and
     * whether the stored popup is removed afterwards.
     */
    enum class ActionSource {
        CLICKED_PUSH,
        RECEIVED_POPUP,
        STORED_POPUP,
        OTHER
    }

    /**
     * These module objects are read once, when the manager is constructed.
     */
    private val context = NMMainModule.context
    private val stateManager = NMSDKModule.stateManager
    private val requestSender = NMSDKModule.requestSender
    private val logger = NMSDKModule.logger

    /**
     * A null or empty id returns null without a lookup; otherwise the template comes from the app
     * config map and is null when it has not been stored yet.
     */
    private fun getHtmlTemplate(templateId: String?): String? {
        return if (templateId.isNullOrEmpty()) {
            null
        } else {
            stateManager.appConfig.htmlTemplates?.get(templateId)
        }
    }

    private fun openDeepLink(context: Context, action: DeepLinkAction) {
        // When this resource flag is false, deep links are ignored completely, with no fallback.
        if (!context.resources.getBoolean(R.bool.obsalio_use_default_deeplink_action)) return
        try {
            val deepLinkIntent = Intent(Intent.ACTION_VIEW, action.uri).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            context.startActivity(deepLinkIntent)
        } catch (e: Exception) {
            logger.d("Deep link failed. No matching scheme/app.")
            requestSender.sendRequestEvent(ObsalioLogEvent("deeplink", "Deep link failed. No matching scheme/app."))
            openApp(context)
        }
    }

    /**
     * Builds a fragment that starts with '&' so it can follow the identifier block, e.g. apiKey K
     * and provider P give "&apikey=K&os=ANDROID&sdkv=4.9.2&provider=P".
     */
    private fun prepareHeaderValues(): String {
        var headerValue = "&apikey=${stateManager.apiKey}&os=ANDROID&sdkv=4.9.2"
        Obsalio.nmProviderComponent?.let {
            headerValue = "$headerValue&provider=${it.provider}"
        }
        return headerValue
    }

    private fun sendEvent(action: SendEventAction) {
        // The event is tagged with the push instance id currently held in stateManager.
        requestSender.sendRequestEvent(EventWebViewAction(action.event, stateManager.pushInstanceId))
    }

    private fun showWebView(context: Context, action: WebViewAction, isWebWidget: Boolean = false, forceShow: Boolean = false) {
        // An existing stored popup is reused; otherwise a new one is stored before any check, so
        // handleWebContent can find it later.
        val popup = stateManager.popup ?: {
            Popup(action.popupAction, isWebWidget).also { popup ->
                stateManager.putPopup(popup)
            }
        }()

        // forceShow skips the allow-UI flag; performAction sets it for clicked pushes and stored
        // popups.
        if (!forceShow && !stateManager.getAllowUIPresentation()) {
            logger.i("Can not show web view because it is not allowed.")
            return
        }

        // Only one popup activity is kept; any open one is finished before another is launched.
        stateManager.getObsalioWebViewPopupActivity()?.let {
            logger.i("Existing popup activity will be finished.")
            it.finish()
        }

        stateManager.waitingPushObject = null

        // Content exists when there is either a URL or a non-empty stored template. Without
        // either, the popup leaves state, though the local popup is still checked below.
        val contentExists = !action.url.isNullOrEmpty() || !getHtmlTemplate(action.templateId).isNullOrEmpty()
        if (!contentExists){
            logger.e("Template not available, removing from state manager")
            stateManager.removePopup()
        }

        // Fall back to opening the app when the popup cannot be presented
        if (!popup.canPopupOnHome() && (!stateManager.isAppActive() || !contentExists)) {
            openApp(context)
            return
        }

        // check if client has web content receiver
        if (WebContentReceiverChecker.hasWebContentReceiver(context)) {
            logger.i("Client has web content receiver, sdk will broadcast")
            Intent("com.obsalio.web.content.SHOW").apply {
                `package` = context.packageName
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }.also {
                context.sendBroadcast(it)
            }

            return
        }

        // Widget takes precedence over full screen, which takes precedence over the regular popup
        // activity.
        if (popup.isWebWidget()) {
            NMWidgetActivity.newIntent(context).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }.also {
                context.startActivity(it)
            }

            return
        }

        if (action.isFullScreen) {
            ObsalioActivityWebViewFullScreen.newIntent(context).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }.also {
                context.startActivity(it)
            }

            return
        }

        logger.i("Popup activity will be created.")
        ObsalioWebViewPopupActivity.newIntent(context).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }.also {
            context.startActivity(it)
        }
    }

    /**
     * Returns OPEN_APP (0) for a null object, a missing key or a JSON null; a non-numeric value
     * makes asInt throw.
     */
    fun getActionType(jsonObjectAction: JsonObject?): Int {
        return if (jsonObjectAction != null && jsonObjectAction.has(ACTION_TYPE) && !jsonObjectAction.get(ACTION_TYPE).isJsonNull) {
            jsonObjectAction.get(ACTION_TYPE).asInt
        } else {
            OPEN_APP
        }
    }

    /**
     * Single use: the popup is removed from state before loading, so a second call returns early
     * with nothing to show.
     */
    fun handleWebContent(webView: WebView, obsalioWebViewCallback: ObsalioWebViewCallback?, listener: WebActionListener?) {
        val popup = stateManager.popup
        if (popup == null) {
            logger.i("Popup is null, cannot continue with handleWebContent")
            return
        } else {
            stateManager.removePopup()
        }

        // An empty id skips both the id update and the popup-shown event.
        popup.id?.let { pushId ->
            if (pushId.isEmpty()) return@let
            stateManager.updatePushIdAndPushInstanceId(pushId, popup.instanceId)
            requestSender.sendRequestEvent(
                EventPopupShown(pushId, popup.instanceId)
            )
        }

        val action = WebViewAction(popup.action)

        webView.webViewClient = ObsalioWebViewClient(context, this, stateManager, obsalioWebViewCallback, popup.isWebWidget())
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // Page scripts reach WebAppInterface under the name "obsalio"; file and content access are
        // then turned off.
        webView.addJavascriptInterface(WebAppInterface(context, requestSender, listener, logger), "obsalio")
        webView.settings.allowFileAccess = false
        webView.settings.allowContentAccess = false

        // Important in order to have transparency on webview
        webView.setBackgroundColor(Color.TRANSPARENT)

        // A URL takes precedence over a template.
        if (!action.url.isNullOrEmpty()) {
            logger.i("Popup url is not empty, will load directly.")

            webView.settings.javaScriptEnabled = true
            webView.settings.domStorageEnabled = true
            var url = action.url!!
            if (popup.isWebWidget()) {
                // Widget data goes into the URL fragment: it starts a fragment with '#' or extends
                // an existing one with '&', e.g. "u#a" becomes "u#a&" + block + header values.
                url += (if (url.contains("#")) "&" else "#") + "${stateManager.identifiers.blockForWebWidget}${prepareHeaderValues()}"
            }

            // Important in order to have transparency on webview
            webView.setBackgroundColor(Color.TRANSPARENT)

            webView.loadUrl(url)
            return
        }

        logger.i("Popup will load through template with id :: ${action.templateId}")
        var template = getHtmlTemplate(action.templateId)
        if (!template.isNullOrEmpty()) {
            // Each param key k replaces the placeholder "_nm(k)", e.g. title=Hi turns "_nm(title)"
            // into "Hi".
            action.params?.entries?.forEach { entry ->
                template = template?.run {
                    val key = HTML_KEY.format(entry.key)
                    replace(key, entry.value)
                }
            }

            action.webViewCornerRadius?.let { webViewCornerRadius ->
                template = webViewCornerRadius.takeIf { it.isNotEmpty() }
                    ?.run {
                        template?.run {
                            val key = HTML_KEY.format("CRRD")
                            replace(key, webViewCornerRadius)
                        }
                    } ?: template
            }

            if (!template.isNullOrEmpty()) {
                // A null base URL loads the string as inline HTML data.
                webView.loadDataWithBaseURL(null, template!!, MIME_TYPE, ENCODING, null)
            }

            logger.i("Popup template was found and triggered loadDataWithBaseURL")
            return
        }
        // Reached only when no template is found, so nothing is loaded into the WebView.
        logger.d("Web view action could not be presented because template does not exist on device yet.")
        requestSender.sendRequestEvent(ObsalioLogEvent("template", "Web view action could not be presented because template does not exist on device yet."))
    }

    fun openApp(context: Context) {
        // Posting to the main looper lets callers on any thread open the app.
        Handler(Looper.getMainLooper()).post {
            context.startActivity(
                ObsalioActivityPush.newIntent(context).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            )
        }
    }

    /**
     * By default the waiting push object is cleared afterwards, while the popup is cleared only
     * for RECEIVED_POPUP. The callback runs for in-place actions, but not for OPEN_APP or unknown
     * types. Any type other than OPEN_APP implies a non-null object, so the !! uses below hold.
     */
    override fun performAction(context: Context, action: JsonObject) = performAction(context, action, ActionSource.OTHER)

    fun performAction(context: Context, action: JsonObject?, actionSource: ActionSource = ActionSource.OTHER, callPushActionCallback: (() -> Unit)? = null) {
        val actionType = getActionType(action)

        logger.d("Performing action: \n$action")
        var isWaitingPushObjectCleared = true
        var isPopupCleared = actionSource == ActionSource.RECEIVED_POPUP
        when (actionType) {
            DO_NOTHING, SHARE -> {
                callPushActionCallback?.invoke()
            }
            SEND_EVENT -> {
                sendEvent(SendEventAction(action!!))
                callPushActionCallback?.invoke()
            }
            RATE -> {
                NMReviewUtils.requestInAppReview()
                callPushActionCallback?.invoke()
            }
            OPEN_APP -> {
                openApp(context)
            }
            OPEN_DEEP_LINK -> {
                // With a registered callback, the app receives the waiting push and the parsed
                // "uri"; if reading or parsing it fails, the callback is called again with a null
                // URI.
                if (Obsalio.nmDeeplinkCallback == null) {
                    openDeepLink(context, DeepLinkAction(action!!))
                } else {
                    try {
                        Obsalio.nmDeeplinkCallback!!.onDeeplinkOpen(stateManager.waitingPushObject, Uri.parse(action!!.get(DEEP_LINK).asString))
                    } catch (e: Exception) {
                        logger.e(e.message)
                        Obsalio.nmDeeplinkCallback!!.onDeeplinkOpen(stateManager.waitingPushObject, null)
                    }
                }
                callPushActionCallback?.invoke()
            }
            SHOW_WEB_VIEW, SHOW_WIDGET -> {
                // CLICKED_PUSH and STORED_POPUP force display even when UI presentation is not
                // allowed.
                showWebView(context, WebViewAction(action!!), isWebWidget = (actionType == SHOW_WIDGET), forceShow = (actionSource == ActionSource.CLICKED_PUSH || actionSource == ActionSource.STORED_POPUP))
                callPushActionCallback?.invoke()
                // The web view still needs the popup and the waiting push object
                isWaitingPushObjectCleared = false
                isPopupCleared = false
            }
            else -> {
                // Unknown type numbers fall back to opening the app.
                isWaitingPushObjectCleared = true
                openApp(context)
            }
        }

        if (isWaitingPushObjectCleared) {
            stateManager.waitingPushObject = null
        }
        if (isPopupCleared) {
            stateManager.removePopup()
        }
    }

    fun shouldHandleNotificationInBackground(jsonObjectAction: JsonObject?): Boolean {
        // True only for types that act without launching UI; OPEN_APP, web view, widget and
        // unknown types return false.
        val actionType = getActionType(jsonObjectAction)
        return actionType == DO_NOTHING || actionType == OPEN_DEEP_LINK || actionType == SEND_EVENT || actionType == SHARE || actionType == RATE
    }

    companion object {

        /**
         * Values matched against the "at" field of the action object.
         */
        private const val OPEN_APP = 0
        private const val OPEN_DEEP_LINK = 1
        private const val SHOW_WEB_VIEW = 2
        private const val DO_NOTHING = 3
        private const val SEND_EVENT = 4
        private const val SHARE = 5
        private const val RATE = 6
        private const val SHOW_WIDGET = 7

        private const val DEEP_LINK = "uri"
        private const val ACTION_TYPE = "at"

        // Web View
        private const val MIME_TYPE = "text/html"; //important for loadDataWithBaseURL
        private const val ENCODING = "utf-8"; //important for loadDataWithBaseURL

        // Private const
        private const val HTML_KEY = "_nm(%s)"

        fun isShowWebWidgetAction(pushObject: ObsalioPushObject): Boolean {
            // A missing or null action or "at" field makes the catch return false rather than
            // throw.
            return pushObject.pushType == 14 /* Web Widget */ || (runCatching {
                val jsonAction = pushObject.pushAction
                jsonAction.get(ACTION_TYPE).asInt == SHOW_WIDGET
            }.getOrElse { false })
        }
    }
}
