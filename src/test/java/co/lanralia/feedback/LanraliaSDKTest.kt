/*
 * Robolectric tests that run LanraliaSDK against a local LanraliaBackend and check the actions it
 * reports through its close-status callback, the screens it starts and the events the backend
 * receives. Each test begins with init, which records every reported action in a list and waits
 * for the first one. show and health then poll the main looper until a new action, a started
 * survey activity or a health answer appears. tearDown clears the SDK's action state and stops the
 * backend after each test.
 */
package co.lanralia.feedback

import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import co.lanralia.feedback.data.helper.ActionListener
import co.lanralia.feedback.data.helper.LanraliaActions
import co.lanralia.feedback.data.helper.LanraliaActions.*
import co.lanralia.feedback.data.model.LanraliaCustomer
import co.lanralia.feedback.data.model.MobileSdk
import co.lanralia.feedback.managers.LanraliaSDK
import co.lanralia.feedback.managers.LanraliaSDKManager
import co.lanralia.feedback.presentation.activities.LanraliaActivity
import co.lanralia.stubs.LanraliaBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class LanraliaSDKTest {
    /**
     * The application Robolectric provides; its shadow reveals which activities the SDK started.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val backend = LanraliaBackend().start()
    /**
     * Synchronized so the callback can append while await reads the size from the test thread.
     */
    private val actions = Collections.synchronizedList(ArrayList<LanraliaActions>())

    @After
    fun tearDown() {
        LanraliaSDK.clearAction()
        backend.stop()
    }

    /**
     * The default key is the one the first test expects to initialize; the callback keeps
     * appending every later action.
     */
    private fun init(accessKey: String = "demo-access-key-0001"): LanraliaActions {
        LanraliaSDK.init(
            LanraliaSDKManager.Builder(app).setApplicationId("demo-app").setAccessKey(accessKey).setCode("welcome")
                .setApiUrl(backend.url + "/").setFeedbackUrl("${backend.url}/feedback").setEventUrl("${backend.url}/events")
                .setCloseStatusCallback(object : ActionListener {
                    override fun action(action: LanraliaActions) {
                        actions += action
                    }
                }).build()
        )
        return next()
    }

    private fun await(done: () -> Boolean) {
        // Ten-second deadline; past it, check throws IllegalStateException with "timed out" and
        // the test fails.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // Runs queued main-thread work so posted callbacks fire, then sleeps briefly so
            // background work can progress.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun next(): LanraliaActions {
        val count = actions.size
        await { actions.size > count }
        return actions.last()
    }

    /** Shows the survey of code; the screen the SDK starts, or null when it reported an action instead. */
    private fun show(code: String, customer: LanraliaCustomer? = null): LanraliaActivity? {
        val count = actions.size
        LanraliaSDK.show(code = code, lanraliaCustomer = customer)
        // Either outcome ends the wait; peek leaves the started intent in place for the next line
        // to take.
        await { actions.size > count || shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity ?: return null
        // setup takes the activity through create, start and resume, so its page has loaded before
        // the assertions run.
        return Robolectric.buildActivity(LanraliaActivity::class.java, intent).setup().get()
    }

    private fun health(code: String? = null): Boolean {
        var answer: Boolean? = null
        LanraliaSDK.healthCheck(code = code) { answer = it }
        await { answer != null }
        return answer!!
    }

    /**
     * Finds the WebView as the second child of the LinearLayout at the root of the content view;
     * any other layout makes these casts throw.
     */
    private fun LanraliaActivity.page() =
        shadowOf((findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as LinearLayout).getChildAt(1) as WebView)

    @Test
    fun initReportsSuccessAndFailsOnBadKeyOrServerDown() {
        assertEquals(INIT_SUCCESS, init())
        // Calling init again re-initializes; a wrong key is expected to fail, and so is a stopped
        // backend.
        assertEquals(INIT_FAILED, init(accessKey = "wrong-key"))
        backend.stop()
        assertEquals(INIT_FAILED, init())
    }

    @Test
    fun showOpensTheSurveyPageWhichReportsOpenedAndClosed() {
        init()
        val survey = show("welcome")!!
        assertTrue(survey.page().lastLoadedUrl.startsWith("${backend.url}/feedback?payload="))
        assertEquals(OPENED, actions.last())
        (survey.page().getJavascriptInterface(LanraliaActivity.BRIDGE_NAME) as LanraliaActivity.WidgetBridge)
            .postMessage("""{"type":"closed","channel_id":"welcome"}""")
        assertEquals(CLOSED, actions.last())
        assertTrue(survey.isFinishing)
        @Suppress("DEPRECATION")
        show("welcome")!!.onBackPressed()
        assertEquals(OUTSIDE, actions.last())
    }

    @Test
    fun triggerGatesReportWhyNoSurveyOpens() {
        init()
        // Each refused show returns null, and the reason arrives as the last reported action.
        assertNull(show("passive"))
        assertEquals(CHANNEL_PASSIVE, actions.last())
        show("limited")!!
        assertNull(show("limited"))
        assertEquals(CHANNEL_QUOTA_EXCEEDED, actions.last())
        assertNull(show("answered", LanraliaCustomer(externalId = "cust-1")))
        assertEquals(PREVENT_MULTIPLE_FEEDBACK, actions.last())
        show("half")!!
        assertNull(show("half"))
        assertEquals(DISPLAY_RATE_LIMITED, actions.last())
    }

    @Test
    fun healthCheckAnswersTrueOnlyWhenASurveyWouldOpen() {
        init()
        // Health checks start no screen: the answer is true with no code and false for a passive
        // code or a stopped backend.
        assertTrue(health())
        assertEquals(false, health("passive"))
        assertTrue(health())
        backend.stop()
        assertEquals(false, health())
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun trackSendsTheEventWithPayloadAndCustomer() {
        init()
        LanraliaSDK.track("purchase", hashMapOf("amount" to "12"), LanraliaCustomer(name = "Ada", externalId = "cust-9"))
        await { backend.events.isNotEmpty() }
        // single() fails unless exactly one event arrived.
        val event = backend.events.single()
        assertEquals("purchase", event["event"].asString)
        assertEquals("12", event.getAsJsonObject("payload")["amount"].asString)
        // The customer's externalId reaches the backend under the key external_id.
        assertEquals("cust-9", event.getAsJsonObject("customer")["external_id"].asString)
    }

    @Test
    fun displayOnceSurveyIsNotShownTwiceUntilCleared() {
        init()
        show("once")!!
        assertNull(show("once"))
        assertEquals(DISPLAY_ONCE, actions.last())
        // After clearAction the singleton instance is null, and the once-only survey is expected
        // to open again.
        LanraliaSDK.clearAction()
        assertNull(MobileSdk.getInstance())
        show("once")!!
    }
}
