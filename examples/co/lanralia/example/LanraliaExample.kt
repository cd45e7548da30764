/*
 * The feedback SDK's start command: plays the app that embeds the SDK. It starts the backend stand-in,
 * then runs what -Dexample.args names, e.g. "init show(once) page(closed) show(once) clear show(once)":
 *   init                       LanraliaSDK.init with a manager built from the lanralia.* settings
 *   show(code,customerId)      LanraliaSDK.show; a survey screen the SDK starts is brought up
 *   health(code,customerId)    LanraliaSDK.healthCheck
 *   track(event,customerId)    LanraliaSDK.track with the payload {"screen": "example"}
 *   clear                      LanraliaSDK.clearAction
 *   page(type)                 the open survey page posts a widget event of that type
 *   back                       the user leaves the survey screen with back
 *   down                       the backend stops
 * Prints each action reported to the listener, each health answer, each event the backend stored,
 * the page the survey screen loaded (and its question), any other screen started (the store link) and what the SDK
 * keeps in its preferences.
 */
package co.lanralia.example

import android.app.Application
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import co.lanralia.feedback.data.helper.ActionListener
import co.lanralia.feedback.data.helper.LanraliaActions
import co.lanralia.feedback.managers.LanraliaSDK
import co.lanralia.feedback.managers.LanraliaSDKManager
import co.lanralia.feedback.data.model.LanraliaCustomer
import co.lanralia.feedback.presentation.activities.LanraliaActivity
import co.lanralia.stubs.LanraliaBackend
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URL
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class LanraliaExample {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        val backend = LanraliaBackend().start()
        val actions = Collections.synchronizedList(ArrayList<LanraliaActions>())
        val answers = Collections.synchronizedList(ArrayList<Boolean>())
        val stored = app.getSharedPreferences("LANRALIA_AUTH_STORE", Context.MODE_PRIVATE)
        var survey: LanraliaActivity? = null
        var storedBefore = stored.all.keys.sorted()
        val call = Regex("""(\w+)(?:\((.*)\))?""")
        for (command in System.getProperty("example.args", "init show").split(' ').filter { it.isNotBlank() }) {
            println("> $command")
            val (name, argText) = call.matchEntire(command)!!.destructured
            val args = argText.split(',').map { it.trim() }
            val code = args[0].ifEmpty { null }
            val customer = args.getOrNull(1)?.let { LanraliaCustomer(name = "Example", externalId = it) }
            val counts = listOf(actions.size, answers.size, backend.events.size)
            when (name) {
                "init" -> LanraliaSDK.init(manager(app, backend) { actions += it })
                "show" -> LanraliaSDK.show(code = code, lanraliaCustomer = customer, language = System.getProperty("lanralia.lang"))
                "health" -> LanraliaSDK.healthCheck(code = code, lanraliaCustomer = customer) { answers += it }
                "track" -> LanraliaSDK.track(args[0], hashMapOf("screen" to "example"), customer)
                "clear" -> LanraliaSDK.clearAction()
                "page" -> surveyPage(survey ?: error("no survey screen is open")).postMessage("""{"type":"${args[0]}"}""")
                "back" -> @Suppress("DEPRECATION") (survey ?: error("no survey screen is open")).onBackPressed()
                "down" -> backend.stop()
                else -> error("unknown command $name")
            }
            if (name in listOf("init", "show", "health", "track")) {
                // the SDK answers from its network threads: wait until something comes back
                val end = System.currentTimeMillis() + 5000
                while (System.currentTimeMillis() < end && shadowOf(app).peekNextStartedActivity() == null &&
                    listOf(actions.size, answers.size, backend.events.size) == counts) {
                    shadowOf(Looper.getMainLooper()).idle()
                    Thread.sleep(20)
                }
                Thread.sleep(200)
            }
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(app).nextStartedActivity?.let { intent ->
                if (intent.component?.className != LanraliaActivity::class.java.name) return@let println("  started: ${intent.action} ${intent.dataString}")
                survey = Robolectric.buildActivity(LanraliaActivity::class.java, intent).setup().get()
                val url = shadowOf(webView(survey!!.window.decorView)).lastLoadedUrl
                println("  survey screen: $url")
                // Robolectric's WebView loads nothing: fetch the page to show what it asks
                println("  page: " + Regex("<h1>(.*)</h1>").find(URL(url).readText())?.groupValues?.get(1))
            }
            actions.drop(counts[0]).forEach { println("  action ${it.name}: ${it.actionDescription}") }
            answers.drop(counts[1]).forEach { println("  health check: $it") }
            backend.events.drop(counts[2]).forEach { println("  backend stored event $it") }
            if (survey?.isFinishing == true) {
                println("  survey screen closed")
                survey = null
            }
            val storedNow = stored.all.keys.sorted()
            if (storedNow != storedBefore) println("  stored: $storedNow")
            storedBefore = storedNow
        }
        backend.stop()
    }

    private fun manager(app: Application, backend: LanraliaBackend, listener: (LanraliaActions) -> Unit) =
        LanraliaSDKManager.Builder(app)
            .setApplicationId(System.getProperty("lanralia.appId", "demo-app"))
            .setAccessKey(System.getProperty("lanralia.accessKey", "demo-access-key-0001"))
            .setCode(System.getProperty("lanralia.code", "welcome"))
            .setApiUrl(System.getProperty("lanralia.apiUrl", backend.url))
            .setFeedbackUrl(System.getProperty("lanralia.feedbackUrl", "${backend.url}/feedback"))
            .setEventUrl(System.getProperty("lanralia.eventUrl", "${backend.url}/events"))
            .setCloseStatusCallback(object : ActionListener {
                override fun action(action: LanraliaActions) = listener(action)
            })
            .setDebug(true)
            .build()

    private fun surveyPage(survey: LanraliaActivity) =
        shadowOf(webView(survey.window.decorView)).getJavascriptInterface(LanraliaActivity.BRIDGE_NAME) as LanraliaActivity.WidgetBridge

    private fun webView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { webView(view.getChildAt(it)) }
        else -> null
    }
}
