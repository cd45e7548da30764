/*
 * Tests SecurityProvider's gate, the security-question screens (remove-block, confirm, collect),
 * soft-OTP pairing and the last-login dialog. The SDK runs against in-process backends created per
 * test. setUp initialises CommonManager and SharedPrefHelper, then signs in user 1001 by storing
 * that user's token and national id; tests for 1002 sign in again. Screens the SDK launches are
 * taken from the application's started-activity queue and built with Robolectric. waitUntil
 * alternates main-looper idling with short real sleeps so replies from background work get posted.
 * Assertions read the UI, the backend's recorded calls, and AsqBackend's per-user question status
 * (Active, Blocked, Closed).
 */
package com.symerex.passobank.Security

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.symerex.await
import com.symerex.common.CommonManager
import com.symerex.common.data.models.Error
import com.symerex.passobank.Feature.Core.Enums.ActionType
import com.symerex.passobank.Feature.SoftOtp.SoftOtpProvider
import com.symerex.passobank.Network.Client.ApiClient
import com.symerex.passobank.Network.Utils.SharedPrefHelper
import com.symerex.passobank.PassoBank
import com.symerex.passobank.R
import com.symerex.passobank.UI.LastFailedLoginDialog
import com.symerex.passobank.UI.PassoContainerActivity
import com.symerex.passobank.UI.SoftOtpResultDialog
import com.symerex.passobank.UI.components.ABEditText
import com.symerex.softotp.SoftOtpManager
import com.symerex.softotp.data.utils.LocationProvider
import com.symerex.passobank.stubs.PassoBankBackend
import com.symerex.stubs.AsqBackend
import com.symerex.stubs.ShadowLocationServices
import com.symerex.stubs.SoftOtpService
import com.symerex.stubs.SymerexBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The security gate, the security-question screens, soft-OTP pairing, the last-login dialog. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowLocationServices::class], qualifiers = "h3000dp")
class SecurityProviderTest {
    /**
     * The Robolectric application. It serves both as the context passed to start and as the shadow
     * whose started-activity queue the tests read.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val backend = SymerexBackend()
    /**
     * Shares the one backend and exposes per-user JSON records, such as nationalId and the asq
     * status, which the tests read and assert on.
     */
    private val asq = AsqBackend(backend)

    @Before
    fun setUp() {
        System.setProperty("symerex.configurationUrl", backend.configurationUrl)
        // PassoBankBackend is built only to obtain its base URL on the same backend.
        System.setProperty(ApiClient.BASE_URL_SETTING, PassoBankBackend(backend).baseUrl)
        System.setProperty("symerex.clientId", "pellanex-android")
        System.setProperty("symerex.clientSecret", "pellanex-android-secret")
        // Replaces the shared LocationProvider instance with a new one, so each test starts from a
        // fresh provider. Location services are shadowed by ShadowLocationServices in @Config.
        LocationProvider.instance = LocationProvider()
        // await hands init a callback and returns what it reports. A null Error means
        // CommonManager is ready before any test step runs.
        assertNull(await<Error?> { CommonManager.init(app, it) })
        // Must come before signIn, which writes through SharedPrefHelper.getInstance().
        SharedPrefHelper.init(app)
        signIn("1001")
    }

    @After
    fun tearDown() = backend.close()

    /** What the host does at login: the user's token and national id. */
    private fun signIn(customer: String) {
        // The same token goes to two places: the CommonManager networking and the "bearerToken"
        // preference, which pairDevice reads back. For example, customer "1001" gives
        // "user-token-1001". networking is non-null here only because init succeeded.
        CommonManager.networking!!.accessToken = "user-token-$customer"
        SharedPrefHelper.getInstance().putString("bearerToken", "user-token-$customer")
        // getValue throws if the customer has no record in AsqBackend.
        PassoBank.userNationalId = asq.users.getValue(customer)["nationalId"].asString
    }

    /**
     * The condition is checked before any idling, so an already-true condition returns at once.
     * Each round advances the main looper by 100 ms of virtual time and sleeps 5 ms of real time
     * so background threads can answer. The loop fails after 10 s of wall-clock time.
     */
    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(5)
        }
    }

    /** The container the SDK's start just opened. */
    private fun openedScreen(): PassoContainerActivity {
        // peek leaves the intent in the queue and nextStartedActivity then consumes it. Each call
        // therefore takes exactly one launch, and consecutive calls see consecutive launches.
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        return Robolectric.buildActivity(PassoContainerActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    private fun start(actionType: ActionType, token: String? = null): PassoContainerActivity {
        // The context here is the application, not an activity. token may stay null, as in the
        // LoginHistory tests.
        PassoBank.getInstance().start(PassoBank.PassoContext().apply { context = app; this.actionType = actionType; this.token = token })
        return openedScreen()
    }

    /** Runs the gate as the card list does before a card action; null while it has not answered. */
    private fun gate(screen: Activity, actionType: ActionType = ActionType.CardInfo): () -> Boolean? {
        // The callback writes into this captured variable. The returned lambda reads its current
        // value on every call, so callers can poll it, and it reads null until the gate answers.
        var result: Boolean? = null
        // The default action type, CardInfo, is the one the card list gates. Other actions pass
        // without a check (see the Topup assertion).
        SecurityProvider.securityCheck(PassoBank.PassoContext().apply { context = screen; this.actionType = actionType }) { result = it }
        return { result }
    }

    /**
     * A dialog that was created but already dismissed counts as no dialog.
     */
    private fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /**
     * Reads the standard message view of an AlertDialog. The result is null when there is no
     * dialog or the dialog has no such view.
     */
    private fun message(dialog: Dialog?) = dialog?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /**
     * Idling after the click lets the button handler's posted work run before the test continues.
     */
    private fun pressOk() {
        (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun Activity.input(id: Int) = findViewById<ABEditText>(id)

    /**
     * Advances virtual time by one second after the click, so delayed UI work triggered by it has
     * run.
     */
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick().also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }

    /**
     * Pairs the device using the stored bearer token and "fcm-1" as the push token. The callback
     * value is checked only after "Done" is pressed on the result dialog, so it must have been
     * delivered by then.
     */
    private fun pairDevice(screen: Activity) {
        var paired: Boolean? = null
        SoftOtpProvider.activateDevice(screen, SharedPrefHelper.getInstance().getString("bearerToken"), "fcm-1") { paired = it }
        waitUntil { latestDialog() is SoftOtpResultDialog }
        latestDialog()!!.findViewById<View>(R.id.btnDone).performClick()
        assertEquals(true, paired)
    }

    @Test
    fun cardActionPassesTheGateForAMatchedDeviceWithActiveQuestion() {
        // The device is paired first, so the gate finds it matched and needs no question screen.
        val cards = start(ActionType.CardList, "user-token-1001")
        pairDevice(cards)
        val root = cards.window.decorView
        fun find(v: View): View? = if (v is TextView && v.text == app.getString(R.string.card_info)) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        waitUntil { find(root) != null }
        // Climbs from the card-info text to the first ancestor with a click listener. first throws
        // if none is found.
        generateSequence(find(root)) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        // The gate's status lookup must be sent before the card action continues.
        waitUntil { "GET_USER_STATUS" in backend.received }
        // no security-question screen: the card action goes on and asks for the card's details
        waitUntil { "card/bankcarddetailtransaction" in backend.received }
        // No activity was launched, so no security-question screen was opened.
        assertNull(shadowOf(app).nextStartedActivity)
        val result = gate(cards)
        waitUntil { result() != null }
        assertEquals(true, result())
        // other actions need no check
        assertEquals(true, gate(cards, ActionType.Topup)())
    }

    @Test
    fun pairedDeviceApprovesOnlyItsOwnValidation() {
        val screen = start(ActionType.LoginHistory)
        pairDevice(screen)
        // otpDeviceId is set by the pairing above. It keys the backend's record of the paired
        // device.
        val device = backend.softOtp.devices.getValue(SoftOtpManager.otpDeviceId!!)
        // The validation is registered for this device under the id "epin-1".
        backend.softOtp.validations["epin-1"] = SoftOtpService.Validation("epin-1", device, "challenge-1")
        // An id the backend does not hold is answered false.
        assertEquals(false, await<Boolean> { SoftOtpProvider.getValidation(screen, "epin-2", it) })
        assertEquals(true, await<Boolean> { SoftOtpProvider.getValidation(screen, "epin-1", it) })
        // Status 1 is what the backend stores once the paired device has approved the validation.
        assertEquals(1, backend.softOtp.validations.getValue("epin-1").status)
    }

    @Test
    fun changeFlowBlocksTheQuestionAfterWrongAnswers() {
        val screen = start(ActionType.LoginHistory)
        // The callback is ignored. The test follows the confirm screen this flow opens.
        SecurityProvider.changeAsqFlow(PassoBank.PassoContext().apply { context = screen }) { _, _ -> }
        val confirm = openedScreen()
        // Each wrong answer brings an error dialog that is dismissed. After MAX_WRONG_ANSWERS
        // rounds the question must be Blocked and the confirm screen must be finishing.
        repeat(AsqBackend.MAX_WRONG_ANSWERS) {
            confirm.input(R.id.answer).text = "Tekir"
            confirm.click(R.id.btnDone)
            waitUntil { latestDialog() is AlertDialog }
            pressOk()
        }
        assertEquals("Blocked", asq.users.getValue("1001")["asq"].asString)
        assertTrue(confirm.isFinishing)
        // the blocked question has to be unblocked first
        assertNotNull(openedScreen().findViewById<View>(R.id.removeSelectionDemography))
    }

    @Test
    fun invalidNationalIdIsStoppedWithItsMessage() {
        val screen = start(ActionType.LoginHistory)
        // The national id is replaced after start, so the check during start used 1001's id. The
        // gate must reject this one itself: a dialog with the passport message appears and no
        // status lookup is sent.
        PassoBank.userNationalId = "10000000147"
        val result = gate(screen)
        waitUntil { latestDialog() is AlertDialog }
        assertEquals(app.getString(R.string.error_banking_not_allowed_passport), message(latestDialog()))
        pressOk()
        // The result is read only after OK is pressed.
        assertEquals(false, result())
        assertFalse("GET_USER_STATUS" in backend.received)
    }

    @Test
    fun unmatchedDeviceConfirmsTheQuestionAndPairs() {
        // No pairing here, so the gate finds the device unmatched and opens the confirm screen.
        val result = gate(start(ActionType.LoginHistory))
        val confirm = openedScreen()
        // Waits until the question has loaded, so the answer is not typed into a screen still
        // fetching it.
        waitUntil { confirm.findViewById<TextView>(R.id.questionText).text.isNotEmpty() }
        confirm.input(R.id.answer).text = "pamuk"
        confirm.click(R.id.btnDone)
        waitUntil { latestDialog() is SoftOtpResultDialog }
        // The confirm screen is finishing before "Done" is pressed on the result dialog. The
        // gate's true result is checked only after that press.
        assertTrue(confirm.isFinishing)
        latestDialog()!!.findViewById<View>(R.id.btnDone).performClick()
        assertEquals(true, result())
        // the paired device is now listed and can be removed
        val devices = start(ActionType.SoftOtpDevices)
        val list = devices.findViewById<ViewGroup>(R.id.deviceList)
        // Exactly one device is listed for the pairing just made. Removing it must empty the list
        // and clear otpDeviceId.
        waitUntil { list.childCount == 1 }
        list.getChildAt(0).findViewById<View>(R.id.btnRemove).performClick()
        waitUntil { list.childCount == 0 && SoftOtpManager.otpDeviceId == null }
    }

    @Test
    fun blockedQuestionIsUnblockedByTheRightLettersOnly() {
        // User 1002's question is blocked, so the gate opens the remove-block screen.
        signIn("1002")
        val result = gate(start(ActionType.LoginHistory))
        val removeBlock = openedScreen()
        removeBlock.click(R.id.removeSelectionDemography)
        waitUntil { removeBlock.findViewById<TextView>(R.id.questionText).text.isNotEmpty() }
        // Two letter fields. This first try has a wrong second letter.
        removeBlock.input(R.id.answer1).text = "İ"
        removeBlock.input(R.id.answer2).text = "X"
        removeBlock.click(R.id.btnDoneDemography)
        waitUntil { latestDialog() is AlertDialog }
        assertEquals("Girdiğiniz bilgiler hatalı.", message(latestDialog()))
        pressOk()
        // a quote goes as typed: one more wrong letter
        removeBlock.input(R.id.answer2).text = "\""
        removeBlock.click(R.id.btnDoneDemography)
        waitUntil { latestDialog() is AlertDialog }
        assertEquals("Girdiğiniz bilgiler hatalı.", message(latestDialog()))
        pressOk()
        // After two wrong letter attempts the question is still Blocked.
        assertEquals("Blocked", asq.users.getValue("1002")["asq"].asString)
        // The right letters unblock the question. The next screen asks for a new question, and the
        // status becomes Closed.
        removeBlock.input(R.id.answer2).text = "M"
        removeBlock.click(R.id.btnDoneDemography)
        // unblocked: the user sets a new question
        val collect = openedScreen()
        assertTrue(removeBlock.isFinishing)
        assertEquals("Closed", asq.users.getValue("1002")["asq"].asString)
        collect.input(R.id.question).text = "En sevdiğiniz takım?"
        collect.input(R.id.answer).text = "Göztepe"
        collect.click(R.id.btnDone)
        // Saving a new question sets the status to Active, and the gate then answers true once
        // "Done" is pressed.
        waitUntil { latestDialog() is SoftOtpResultDialog }
        assertEquals("Active", asq.users.getValue("1002")["asq"].asString)
        latestDialog()!!.findViewById<View>(R.id.btnDone).performClick()
        assertEquals(true, result())
    }

    @Test
    fun repliesReachingTheClosedRemoveBlockScreenAreDropped() {
        signIn("1002")
        // The gate's result is not kept. The test checks only that nothing is shown after the
        // screen is gone.
        gate(start(ActionType.LoginHistory))
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val screen = Robolectric.buildActivity(PassoContainerActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        // the question and the answer are both out when the user leaves
        screen.get().findViewById<View>(R.id.removeSelectionDemography).performClick()
        screen.get().input(R.id.answer1).text = "İ"
        screen.get().input(R.id.answer2).text = "M"
        screen.get().findViewById<View>(R.id.btnDoneDemography).performClick()
        // Destroyed right after both requests go out and before any reply can reach it.
        screen.pause().stop().destroy()
        waitUntil { "ASQ_REMOVE_BLOCK" in backend.received }
        // A real sleep lets the reply to the remove-block call arrive. Idling then runs whatever
        // it posted, and no dialog may be showing afterwards.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(latestDialog())
    }

    @Test
    fun lastLoginDialogShowsStoredValuesAndOpensHistory() {
        // Only a successful login is stored. The failed-login field therefore shows "-" in both
        // the dialog and the history screen.
        SharedPrefHelper.getInstance().putString("LAST_SUCCESSFUL_LOGIN", "18.12.2026 09:15")
        var closed = false
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The callback sets closed, and the history button must invoke it.
        val dialog = LastFailedLoginDialog(host) { closed = true }.apply { show() }
        assertEquals("18.12.2026 09:15", dialog.findViewById<TextView>(R.id.last_successful_login).text.toString())
        assertEquals("-", dialog.findViewById<TextView>(R.id.last_failed_login).text.toString())
        dialog.findViewById<View>(R.id.btnLoginHistory).performClick()
        assertTrue(closed)
        // The history button must also launch a container that shows the same stored values.
        val history = openedScreen()
        assertEquals("18.12.2026 09:15", history.findViewById<TextView>(R.id.last_successful_login).text.toString())
        assertEquals("-", history.findViewById<TextView>(R.id.last_failed_login).text.toString())
    }
}
