/*
 * Drives the credit flows end to end under Robolectric. Each test starts the SDK from a plain host
 * activity, takes the container intent it records, builds the container from that intent, then
 * clicks views and reads their values. setUp registers the credit and application handlers on one
 * backend, points the SDK at it through system properties and installs a delegate, so it must run
 * before any start call. waitFor polls a check while draining the main looper, and calculated also
 * moves the looper clock so delayed recalculations can fire. components walks the view tree to
 * find form fields by name.
 */
package com.symerex.passobank

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.symerex.passobank.Feature.Core.Enums.ActionType
import com.symerex.passobank.Feature.Core.Enums.SDKResultParameter
import com.symerex.passobank.Feature.FormEngine.interfaces.forcomponent.ComponentBaseInterface
import com.symerex.passobank.Network.Client.ApiClient
import com.symerex.passobank.Network.Client.Enums.ErrorAction
import com.symerex.passobank.Network.Client.Interfaces.PassoBankDelegate
import com.symerex.passobank.UI.PassoContainerActivity
import com.symerex.passobank.UI.components.ABKeyValueTextView
import com.symerex.passobank.UI.components.ABListPickerDialog
import com.symerex.passobank.UI.components.ABMoneyInput
import com.symerex.passobank.stubs.CreditBackend
import com.symerex.passobank.stubs.PassoBankBackend
import com.symerex.stubs.ApplicationFlows
import com.symerex.stubs.SymerexBackend
import org.junit.After
import org.junit.Assert.assertEquals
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
import java.time.Duration

/** Web credit and spot credit through the card SDK's start, against the credit and application stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h3000dp")
class CreditTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own backend, and tearDown
     * closes it afterwards.
     */
    private val backend = SymerexBackend()
    private lateinit var host: Activity
    /**
     * Set only by openContainer. view, value and components all read through it, so they must not
     * run before openContainer.
     */
    private lateinit var controller: ActivityController<PassoContainerActivity>

    @Before
    fun setUp() {
        val passo = PassoBankBackend(backend)
        // Both handler sets go onto the same backend that PassoBankBackend wraps, so one server
        // answers the credit calls and the application form calls.
        CreditBackend(passo).register()
        ApplicationFlows().register(backend)
        // Both properties are set before start, because the SDK reads its configuration URL and
        // base URL from them.
        System.setProperty("symerex.configurationUrl", backend.configurationUrl)
        System.setProperty(ApiClient.BASE_URL_SETTING, passo.baseUrl)
        // The delegate lives on the PassoBank singleton, so each setUp replaces whatever an
        // earlier test left there; both callbacks are ignored.
        PassoBank.getInstance().delegate = object : PassoBankDelegate {
            override fun onAuthenticationFailure(authFailure: ErrorAction) {}
            override fun passoBankDidFinish(actionType: ActionType, params: HashMap<SDKResultParameter, String>) {}
        }
        // A plain Activity is enough as host; the SDK's container is started from it as an intent,
        // which Robolectric records instead of launching.
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() = backend.close()

    /**
     * Every test uses the same token, so all of them act as the same user on the backend.
     */
    private fun start(action: ActionType) =
        PassoBank.getInstance().start(PassoBank.PassoContext().apply { context = host; actionType = action; token = "user-token-1001" })

    private fun openContainer() {
        var intent: Intent? = null
        // nextStartedActivity removes the intent from Robolectric's queue, so it is kept through
        // also; a second call would return the next intent or null.
        waitFor("the container") { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.also { intent = it } != null }
        controller = Robolectric.buildActivity(PassoContainerActivity::class.java, intent).setup()
    }

    private fun waitFor(what: String, check: () -> Boolean) {
        // A 10 s wall-clock budget. On timeout the error carries the visible dialog message and
        // the backend's received requests, to show where the flow stopped.
        val end = System.currentTimeMillis() + 10_000
        while (!check()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what: ${dialogText()} ${backend.received}")
            // idle runs only the main-thread work that is already due and does not advance the
            // clock. The sleep gives the network threads time to answer.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun <T : View> view(id: Int): T = controller.get().findViewById(id)
    private fun value(id: Int) = view<ABKeyValueTextView>(id).value
    /**
     * Only a dialog that is still showing counts, so a dismissed one cannot satisfy a check.
     * Returns null when no dialog shows.
     */
    private fun dialogText() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** Waits for the stand-in's plan, letting the clock run so that the 1.5 s debounce passes once the pickers came. */
    private fun calculated(count: String) = waitFor("the plan for $count installments") {
        // Each poll moves the clock 100 ms, so about 15 polls get past the 1.5 s wait. Plain idle
        // would never reach it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        value(R.id.tvNumberOfInstallments) == count
    }

    /**
     * Depth first from the decor view. A component that is also a ViewGroup is kept and its
     * children are still searched, so nested fields are found too.
     */
    private fun components(view: View = controller.get().window.decorView): List<View> =
        (if (view is ComponentBaseInterface) listOf(view) else emptyList()) +
            ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { components(g.getChildAt(it)) } } ?: emptyList())

    @Test
    fun creditPickersRecomputeThePlanAndGoOnToTheApplication() {
        start(ActionType.Credit)
        openContainer()
        // the campaign's defaults: 10.000 in 36 installments at 3.19 % a month
        calculated("36")
        assertEquals("% 3.19", value(R.id.tvRate))
        assertTrue(value(R.id.tvAmountOfInstallment)!!.startsWith("471,12"))
        val picker = view<ViewGroup>(R.id.rvPickerInstallments)
        (0 until picker.childCount).map { picker.getChildAt(it) }.first { (it as TextView).text == "24 Ay" }.performClick()
        calculated("24")
        assertTrue(value(R.id.tvAmountOfInstallment)!!.startsWith("602,62"))
        view<View>(R.id.tvInterestAndPaymentTable).performClick()
        // The table has one row per installment, so 24 rows show that the new count reached the
        // payment plan.
        waitFor("the payment plan") { controller.get().findViewById<ViewGroup>(R.id.lyPaymentPlan)?.childCount == 24 }
        controller.get().onBackPressed()
        waitFor("the credit screen") { controller.get().findViewById<View>(R.id.btnUseCredit) != null }
        // Checked again after going back, so the chosen 24 installments must survive the return to
        // the credit screen.
        calculated("24")
        view<View>(R.id.btnUseCredit).performClick()
        // The application form is built at run time, so the test waits for a component whose
        // formFieldName is Amount.
        waitFor("the credit application") { components().any { (it as ComponentBaseInterface).formFieldName == "Amount" } }
        // The default 10.000 from the credit screen must arrive in the application's Amount field
        // as 10000.
        assertEquals("10000", (components().first { (it as ComponentBaseInterface).formFieldName == "Amount" } as ComponentBaseInterface).formValue)
    }

    @Test
    fun thePaymentPlanOpenedWhileACalculationWaitsKeepsTheApp() {
        start(ActionType.Credit)
        openContainer()
        calculated("36")
        val picker = view<ViewGroup>(R.id.rvPickerInstallments)
        (0 until picker.childCount).map { picker.getChildAt(it) }.first { (it as TextView).text == "24 Ay" }.performClick()
        // Runs only what the click queued right away. The clock does not move, so the 1.5 s
        // recalculation is still pending.
        shadowOf(Looper.getMainLooper()).idle()
        // the plan shown opens before the 1.5 s wait for the new count ends
        view<View>(R.id.tvInterestAndPaymentTable).performClick()
        // Moving the clock 2 s fires the pending recalculation while the table is in front. The
        // table must still show the 36 rows it opened with.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        waitFor("the payment plan") { controller.get().findViewById<ViewGroup>(R.id.lyPaymentPlan)?.childCount == 36 }
    }

    @Test
    fun anAmountAboveTheCampaignMaximumIsRefused() {
        start(ActionType.Credit)
        openContainer()
        calculated("36")
        view<View>(R.id.tvCustomAmountAndInstallmentInput).performClick()
        // 60000 is above the campaign maximum. Setting the installment count afterwards produces a
        // message that states both limits, 5.000 and 50.000.
        view<ABMoneyInput>(R.id.customAmount).text = "60000"
        view<ABListPickerDialog>(R.id.customInstallCount).formValue = "12"
        waitFor("the limit message") { dialogText()?.startsWith("Kredi tutarı minimum 5.000") == true }
        assertTrue(dialogText()!!.contains("maksimum 50.000"))
    }

    @Test
    fun spotCreditOfferStartsThePreApprovedApplication() {
        start(ActionType.SpotCredit)
        // SpotCredit shows the offer dialog before any container is started. The container intent
        // is recorded only after the positive button is clicked.
        waitFor("the spot offer") { dialogText() == "15.000 TL tutarında hazır krediniz var." }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        openContainer()
        waitFor("the credit application") { components().any { (it as ComponentBaseInterface).formFieldName == "Amount" } }
        // The offered 15.000 prefills the application's Amount field as 15000.
        assertEquals("15000", (components().first { (it as ComponentBaseInterface).formFieldName == "Amount" } as ComponentBaseInterface).formValue)
    }
}
