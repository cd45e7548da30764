package com.obsalio

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import com.google.gson.JsonParser

/** Told when a web popup's page has loaded or asks to close. */
interface ObsalioWebViewCallback {
    fun onPageLoaded()
    fun onClose()
}

/** Told of the actions a web popup's page runs. */
interface WebActionListener {
    fun onAction(action: String)
}

object WebContentReceiverChecker {
    /** Whether the host has a receiver for com.obsalio.web.content.SHOW, to show web content itself. */
    @JvmStatic
    fun hasWebContentReceiver(context: Context) = PushUtils.doesHaveWebContentReceiver(context)
}

/** Keeps the page in the web view; other schemes (deep links) go to the app that handles them. */
class ObsalioWebViewClient(
    private val context: Context,
    private val actionManager: ActionManager,
    private val stateManager: StateManager,
    private val callback: ObsalioWebViewCallback?,
    private val isWebWidget: Boolean,
) : WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        callback?.onPageLoaded()
    }

    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (url == null || url.startsWith("http")) return false
        actionManager.performAction(context, JsonParser.parseString("{\"at\":1}").asJsonObject.apply { addProperty("uri", url) })
        return true
    }
}

/** The page's bridge, window.obsalio: close(), sendEvent(name), performAction(json). */
class WebAppInterface(
    private val context: Context,
    private val requestSender: RequestSender,
    private val listener: WebActionListener?,
    private val logger: ObsalioLogger,
) {
    @JavascriptInterface
    fun close() {
        listener?.onAction("close")
    }

    @JavascriptInterface
    fun sendEvent(name: String) {
        requestSender.sendRequestEvent(EventWebViewAction(name, NMSDKModule.stateManager.pushInstanceId))
    }

    @JavascriptInterface
    fun performAction(json: String) {
        logger.d("Web action: $json")
        listener?.onAction(json)
        NMSDKModule.actionManager.performAction(context, JsonParser.parseString(json).asJsonObject)
    }
}

/** The web popup: a web view showing the stored popup, finished on close. */
open class ObsalioWebViewPopupActivity : Activity(), ObsalioWebViewCallback, WebActionListener {
    lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView = WebView(this)
        setContentView(webView)
        NMSDKModule.stateManager.setObsalioWebViewPopupActivity(this)
        NMSDKModule.actionManager.handleWebContent(webView, this, this)
    }

    override fun onDestroy() {
        if (NMSDKModule.stateManager.obsalioWebViewPopupActivity === this) NMSDKModule.stateManager.setObsalioWebViewPopupActivity(null)
        super.onDestroy()
    }

    override fun onPageLoaded() {}

    override fun onClose() = finish()

    override fun onAction(action: String) {
        if (action == "close") runOnUiThread { finish() }
    }

    companion object {
        @JvmStatic
        fun newIntent(context: Context) = Intent(context, ObsalioWebViewPopupActivity::class.java)
    }
}

/** The full-screen web view action. */
class ObsalioActivityWebViewFullScreen : ObsalioWebViewPopupActivity() {
    companion object {
        @JvmStatic
        fun newIntent(context: Context) = Intent(context, ObsalioActivityWebViewFullScreen::class.java)
    }
}

/** The web widget (action type 7, push type 14). */
class NMWidgetActivity : ObsalioWebViewPopupActivity() {
    companion object {
        @JvmStatic
        fun newIntent(context: Context) = Intent(context, NMWidgetActivity::class.java)
    }
}

/** Opens the app: its launcher activity, then finishes. */
class ObsalioActivityPush : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PushUtils.getLauncherActivityIntent(this)?.let { startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
        finish()
    }

    companion object {
        @JvmStatic
        fun newIntent(context: Context) = Intent(context, ObsalioActivityPush::class.java)
    }
}
