/*
 * Runs the SDK's container activity under Robolectric. Each test builds a host activity and calls
 * PassoBank's start with an action type and user token. It then takes the intent the SDK launched
 * from the application's started-activity queue and builds PassoContainerActivity from it. A
 * PassoBankDelegate installed before each test turns every failure and finish callback into a line
 * of text in heard. This lets a test assert both what the host is told and in which order. Screens
 * are read by walking the view tree for visible text. Every wait polls through waitFor.
 */
package com.symerex.passobank

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.symerex.passobank.Feature.Core.Enums.ActionType
import com.symerex.passobank.Feature.Core.Enums.SDKResultParameter
import com.symerex.passobank.Network.Client.ApiClient
import com.symerex.passobank.Network.Client.Enums.ErrorAction
import com.symerex.passobank.Network.Client.Interfaces.PassoBankDelegate
import com.symerex.passobank.UI.PassoContainerActivity
import com.symerex.passobank.cards.CardScreens
import com.symerex.passobank.stubs.PassoBankBackend
import com.symerex.stubs.SymerexBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The container screen opened by the host's start call: the card list, back, and a lost session. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h3000dp")
class PassoContainerTest {
    /**
     * JUnit creates a new instance for each test method, so every test gets its own backend, and
     * tearDown closes it.
     */
    private val backend = SymerexBackend()
    private val passo = PassoBankBackend(backend)
    /**
     * Holds the callbacks in arrival order, formatted as "failure X" or "finish type params". The
     * params part is the HashMap's toString, so a finish with one Success entry reads "finish
     * CardList {Success=False}". Tests compare these exact strings.
     */
    private val heard = ArrayList<String>()

    @Before
    fun setUp() {
        // Both properties carry this instance's backend addresses. They are set before any test
        // body calls start, so the SDK's lookups see the current test's servers.
        System.setProperty("symerex.configurationUrl", backend.configurationUrl)
        System.setProperty(ApiClient.BASE_URL_SETTING, passo.baseUrl)
        // The delegate lives on the PassoBank singleton. Setting it in every setUp replaces the
        // one an earlier test installed, so callbacks land in this instance's heard list.
        PassoBank.getInstance().delegate = object : PassoBankDelegate {
            override fun onAuthenticationFailure(authFailure: ErrorAction) { heard += "failure $authFailure" }
            override fun passoBankDidFinish(actionType: ActionType, params: HashMap<SDKResultParameter, String>) {
                heard += "finish $actionType $params"
            }
        }
    }

    @After
    fun tearDown() = backend.close()

    /**
     * Polls get until it returns non-null and hands back that value. Callers build their condition
     * as a value made null by takeIf until it is ready.
     */
    private fun <T> waitFor(get: () -> T?): T = com.symerex.waitFor({ backend.received }, get)

    /**
     * Starts the SDK the way a host app does and returns the controller of the container it
     * launched, already set up.
     */
    private fun open(action: ActionType, token: String): ActivityController<PassoContainerActivity> {
        // A real, set-up activity serves as the host context given to PassoContext.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        PassoBank.getInstance().start(PassoBank.PassoContext().apply { context = host; actionType = action; this.token = token })
        // The SDK launches the container with startActivity, which Robolectric records on the
        // application shadow. nextStartedActivity pops it, and the result stays null until the
        // launch happens.
        val intent = waitFor { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        // The container is built from the SDK's own intent, so it receives the extras the SDK put
        // there.
        return Robolectric.buildActivity(PassoContainerActivity::class.java, intent).setup()
    }

    /**
     * Depth-first walk that collects TextView texts in child order. A view that is not VISIBLE is
     * skipped along with its whole subtree, so text inside a GONE row never appears. Views that
     * are neither TextViews nor groups add nothing.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun cardListShowsTheUsersCardsAndBackReportsToTheHost() {
        val screen = open(ActionType.CardList, "user-token-1001")
        // takeIf keeps the value null until the new-application entry is present, so waitFor keeps
        // polling. The list returned is the text snapshot taken at that moment.
        val shown = waitFor { texts(screen.get().window.decorView).takeIf { "Yeni Passolig Kartı Başvurusu" in it } }
        // containsAll checks presence only, not order. The exact-count check below guards against
        // a second "Para Yükle" row.
        assertTrue(shown.containsAll(listOf("5400 00** **** 2222", "350,75 TL", "Para Yükle", "Süre Uzat",
            "5400 00** **** 4444", "Kart Limiti", "Kart Bilgileri", "Başvurunuza Devam Edin")))
        // the credit card offers no top-up: one "Para Yükle" row, under the prepaid card
        assertEquals(1, shown.count { it == "Para Yükle" })
        // Back is pressed before the lifecycle is taken down. The finish callback must therefore
        // come from that path and arrive once.
        screen.get().onBackPressed()
        screen.pause().stop().destroy()
        // Exact list equality also proves there was no failure callback and no second finish.
        assertEquals(listOf("finish CardList {Success=False}"), heard)
    }

    @Test
    fun newApplicationOffersTheUnfinishedOne() {
        val screen = open(ActionType.CardList, "user-token-1001")
        waitFor { texts(screen.get().window.decorView).takeIf { "Yeni Passolig Kartı Başvurusu" in it } }
        // Local depth-first search for the first TextView with exactly this text. Unlike texts, it
        // does not skip invisible views.
        fun find(v: View): View? = if (v is TextView && v.text == "Yeni Passolig Kartı Başvurusu") v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(screen.get().window.decorView)!!.performClick()
        // getLatestDialog stays null until a dialog has been created, so this waits for the dialog
        // opened by the click.
        val dialog = waitFor { ShadowDialog.getLatestDialog() as AlertDialog? }
        assertEquals("Yarıda kalan \"Debit\" kart başvurunuz bulunmaktadır. Devam etmek ister misiniz?",
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun anInterruptedPermissionRequestCountsAsDenied() {
        // Uses user 1002's token. Tapping "Devam" leads to a runtime permission request, which the
        // activity shadow records as lastRequestedPermission.
        val screen = open(ActionType.SendMoneyWithQR, "user-token-1002").get()
        waitFor { CardScreens.find(screen.window.decorView, "Devam") }.performClick()
        val request = waitFor { shadowOf(screen).lastRequestedPermission }
        // the system answers an interrupted request with no permissions and no results
        screen.onRequestPermissionsResult(request.requestCode, arrayOf(), IntArray(0))
        // The empty answer must be handled as a denial, which shows the settings hint instead of
        // going on.
        val dialog = waitFor { ShadowDialog.getLatestDialog() as AlertDialog? }
        assertEquals(screen.getString(R.string.can_grant_permissions_settings), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun lostSessionClosesTheSdkAndTellsTheHost() {
        // The backend treats this token as no longer valid. The test waits for the first callback
        // and then for the screen to finish.
        val screen = open(ActionType.CardList, "expired-user-token")
        waitFor { heard.takeIf { it.isNotEmpty() } }
        // takeIf { it } is null while isFinishing is false, so this waits until the activity has
        // called finish.
        waitFor { screen.get().isFinishing.takeIf { it } }
        screen.pause().stop().destroy()
        // The failure callback must come before the finish callback.
        assertEquals("failure Login", heard[0])
        assertEquals("finish CardList {Success=False}", heard[1])
        // After destroy the container must no longer be in the singleton's exitDelegateList.
        assertFalse(PassoBank.getInstance().exitDelegateList.contains(screen.get()))
    }
}
