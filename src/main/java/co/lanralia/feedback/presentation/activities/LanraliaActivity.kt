/*
 * The survey screen: a title over a WebView on the manager's feedbackUrl, given the trigger payload,
 * the language and the view mode as query parameters. The page posts its widget events (WidgetEvent
 * JSON) to the "LanraliaSDK" JavaScript interface; the ones named after a page action are reported to
 * the manager's listener, and all but SHOW_SUCCESS end the screen. Opening reports OPENED and, for a
 * display-once survey, stores that it was shown; leaving with back reports OUTSIDE.
 */
package co.lanralia.feedback.presentation.activities

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView
import co.lanralia.feedback.data.helper.LanraliaActions
import co.lanralia.feedback.data.helper.LanraliaSharedPrefHelper
import co.lanralia.feedback.data.helper.LocaleHelper.getStringByName
import co.lanralia.feedback.data.model.WidgetEvent
import co.lanralia.feedback.managers.LanraliaSDK
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

class LanraliaActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extras = intent.extras ?: Bundle()
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.addView(titleView(extras))
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = WebViewClient()
        webView.addJavascriptInterface(WidgetBridge(), BRIDGE_NAME)
        layout.addView(webView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        setContentView(layout)

        val url = Uri.parse(LanraliaSDK.manager?.feedbackUrl.orEmpty()).buildUpon()
            .appendQueryParameter("payload", extras.getString("base64String").orEmpty())
            .appendQueryParameter("viewMode", extras.getInt("defaultViewMode").toString())
        extras.getString("lang")?.let { url.appendQueryParameter("lang", it) }
        webView.loadUrl(url.build().toString())
        if (extras.getBoolean("displayOnce")) {
            LanraliaSharedPrefHelper.writeDisplayOnce(extras.getString("code").orEmpty(), true)
        }
        report(LanraliaActions.OPENED)
    }

    @Suppress("DEPRECATION")
    private fun titleView(extras: Bundle) = TextView(this).apply {
        text = extras.getString("titleText") ?: getStringByName("lanralia_survey_title")
        (extras.get("titleTextSize") as? Float)?.let { textSize = it }
        typeface = Typeface.create(extras.getString("titleFontStyle"), extras.get("titleTextStyle") as? Int ?: Typeface.NORMAL)
        (extras.get("titleTextColor") as? Int)?.let { setTextColor(it) }
        (extras.get("titleBackgroundColor") as? Int)?.let { setBackgroundColor(it) }
        val padding = (16 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        report(LanraliaActions.OUTSIDE)
        @Suppress("DEPRECATION")
        super.onBackPressed()
    }

    private fun report(action: LanraliaActions) {
        LanraliaSDK.manager?.closeStatusActionListener?.action(action)
    }

    /** What the page calls; WebView runs it off the main thread. */
    inner class WidgetBridge {
        @JavascriptInterface
        fun postMessage(message: String) {
            val event = try {
                Gson().fromJson(message, WidgetEvent::class.java)
            } catch (e: JsonSyntaxException) {
                null
            }
            val action = PAGE_ACTIONS.firstOrNull { it.name.equals(event?.type, ignoreCase = true) } ?: return
            runOnUiThread {
                report(action)
                if (action == LanraliaActions.REDIRECT_TO_STORE) {
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
                    } catch (e: ActivityNotFoundException) {
                        // no store on the device: the survey still closes
                    }
                }
                if (action != LanraliaActions.SHOW_SUCCESS) finish()
            }
        }
    }

    companion object {
        const val BRIDGE_NAME = "LanraliaSDK"
        private val PAGE_ACTIONS = listOf(
            LanraliaActions.SHOW_SUCCESS,
            LanraliaActions.SEND_FEEDBACK,
            LanraliaActions.REDIRECT_TO_STORE,
            LanraliaActions.CLOSED
        )
    }
}
