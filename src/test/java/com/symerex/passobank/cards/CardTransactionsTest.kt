/*
 * Tests the card transactions screen through CardScreens. User 1002's token opens straight to the
 * transactions pager. User 1001's default token opens a picker, from which the card ending 4444 is
 * chosen. rows polls the current pager tab's RecyclerView until it holds an exact number of
 * children, headers included, and returns only the descriptions. tab, pickDate and the filter
 * dialog change what is listed, and installmentDialog finds the showing InstallmentSimulateDialog.
 * Some tests replace backend handlers to shape replies or record what was sent.
 */
package com.symerex.passobank.cards

import android.app.Activity
import android.app.DatePickerDialog
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.symerex.passobank.Feature.CardApplication.adapter.CardTransactionsViewPagerAdapter
import com.symerex.passobank.Feature.Cards.CardTransaction.view.InstallmentSimulateDialog
import com.symerex.passobank.Feature.Core.Enums.ActionType
import com.symerex.passobank.Network.Client.Models.Errors.ApiError
import com.symerex.passobank.R
import com.symerex.passobank.UI.components.ABListPickerDialog
import com.symerex.passobank.UI.components.ABPickerDialog
import com.symerex.stubs.SymerexBackend.Reply
import com.google.gson.JsonNull
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

/** The in-process, waiting-provisions and statement tabs, the filter, and installments. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class CardTransactionsTest {
    private val sdk = CardScreens()

    @After
    fun tearDown() = sdk.close()

    /** The descriptions the shown tab lists, once it shows [count] rows (headers included). */
    private fun rows(screen: Activity, count: Int): List<String> {
        val pager = screen.findViewById<ViewPager>(R.id.transactionViewPager)
        val adapter = pager.adapter as CardTransactionsViewPagerAdapter
        var shown: List<String>? = null
        return try {
            sdk.waitFor {
                // Pager positions 0, 1 and 2 map to the in-process, waiting-provisions and
                // statement fragments. A fragment or view not yet created makes the chain null,
                // and polling goes on.
                val tab = listOf(adapter.inProcessFragment, adapter.waitingProvisionsFragment, adapter.statementFragment)[pager.currentItem]
                val list = tab?.view?.findViewById<RecyclerView>(R.id.cardTransactionRecyclerView)
                // A child without a description view, such as a header, becomes "-". It counts
                // toward size but is filtered out, so three children with one header give two
                // descriptions.
                shown = list?.let { (0 until it.childCount).map { i -> it.getChildAt(i).findViewById<TextView>(R.id.transactionDescriptionText)?.text?.toString() ?: "-" } }
                shown?.takeIf { it.size == count }?.filter { it != "-" }
            }
        } catch (e: AssertionError) {
            // On timeout, rethrows with the last rows seen, the backend calls and any dialog
            // messages.
            throw AssertionError("rows $shown, calls ${sdk.backend.received}, dialogs ${ShadowDialog.getShownDialogs().map { it.findViewById<TextView>(android.R.id.message)?.text }}")
        }
    }

    private fun tab(screen: Activity, position: Int) {
        // Switching tabs by setting currentItem, then idling so the tab's loading starts.
        screen.findViewById<ViewPager>(R.id.transactionViewPager).currentItem = position
        sdk.idle()
    }

    private fun daysAgo(days: Int) = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -days) }

    private fun pickDate(dialogRoot: View, picker: Int, date: Calendar) {
        dialogRoot.findViewById<View>(picker).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            // Calendar.MONTH is zero-based, which is the same convention updateDate expects.
            updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH))
            getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
        }
        sdk.idle()
    }

    @Test
    fun debitCardTabsListItsTransactionsAndADateFilterNarrowsThem() {
        val screen = sdk.start(ActionType.CardTransaction, token = "user-token-1002")
        assertEquals(listOf("MAAŞ", "MARKET", "KİRA"), rows(screen, 3))
        sdk.tap(screen, "Filtrele")
        val filter = ShadowDialog.getLatestDialog()
        // The range runs from six days ago to today, which leaves two of the three debit
        // transactions.
        pickDate(filter.window!!.decorView, R.id.startDatePicker, daysAgo(6))
        pickDate(filter.window!!.decorView, R.id.endDatePicker, daysAgo(0))
        filter.findViewById<View>(R.id.filterButton).performClick()
        assertEquals(listOf("MAAŞ", "MARKET"), rows(screen, 2))
        tab(screen, 1)
        // The filter also applies on the other tabs: one waiting provision, then two statement
        // rows.
        assertEquals(listOf("MAAŞ"), rows(screen, 1))
        tab(screen, 2)
        assertEquals(listOf("MARKET", "KİRA"), rows(screen, 2))
    }

    @Test
    fun theStatementTabListsAgainWhenShownAgain() {
        val screen = sdk.start(ActionType.CardTransaction, token = "user-token-1002")
        tab(screen, 2)
        // The statement tab must list its rows on first show, and again after leaving it and
        // coming back.
        assertEquals(listOf("MARKET", "KİRA"), rows(screen, 2))
        tab(screen, 0)
        tab(screen, 2)
        assertEquals(listOf("MARKET", "KİRA"), rows(screen, 2))
    }

    @Test
    fun anEmptyAnswerShowsTheErrorAndNoTransactions() {
        // The handler answers 200 with a JSON null body. The screen must show
        // ApiError.DEFAULT_MESSAGE and the no-data text.
        sdk.passo.data("card/transactionlist") { _, _ -> Reply(200, JsonNull.INSTANCE) }
        val screen = sdk.start(ActionType.CardTransaction, token = "user-token-1002")
        sdk.waitFor { ShadowDialog.getShownDialogs().firstOrNull { it.findViewById<TextView>(android.R.id.message)?.text?.toString() == ApiError.DEFAULT_MESSAGE } }
        sdk.shows(screen, screen.getString(R.string.card_transaction_no_data))
    }

    /**
     * getShownDialogs keeps earlier dialogs too, so the last one still showing is taken.
     */
    private fun installmentDialog() = sdk.waitFor { ShadowDialog.getShownDialogs().filterIsInstance<InstallmentSimulateDialog>().lastOrNull { d -> d.isShowing } }

    /** The credit card's transactions screen, picked from user 1001's cards. */
    private fun creditCard(): Activity {
        val list = sdk.start(ActionType.CardTransaction).findViewById<RecyclerView>(R.id.savedCardRecyclerView)
        sdk.tap(sdk.waitFor { (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { CardScreens.find(it, "4444") != null } }, "Bu Kartı Seç")
        return sdk.nextScreen()
    }

    @Test
    fun aTransactionWithoutAnOfferIsNotSentWithTheOfferOfTheOneBefore() {
        val sent = ArrayList<Pair<String, String>>()
        // Wraps the existing handler to record InstallCode and InstallmentCount, then delegates,
        // so the reply itself is unchanged. getValue throws if no handler is registered.
        val convert = sdk.backend.handlers.getValue("creditcard/makeexpenseinstallment")
        sdk.backend.handlers["creditcard/makeexpenseinstallment"] = { call -> sent += call.body["InstallCode"].asString to call.body["InstallmentCount"].asString; convert(call) }
        val screen = creditCard()
        sdk.tap(screen, "ELEKTRONİK MAĞAZA")
        // The first purchase's offer is declined. The next purchase then must not reuse its code
        // or count.
        installmentDialog().disagreeButton.performClick()
        sdk.tap(screen, "KAFE")
        installmentDialog().agreeButton.performClick()
        sdk.waitFor { sent.takeIf { it.isNotEmpty() } }
        // the code and count of the purchase offered before stay with it
        assertEquals(listOf("" to ""), sent)
    }

    @Test
    fun creditCardInstallmentIsConvertedOnceAndProvisionsAndStatementsAreListed() {
        val screen = creditCard()
        // the picked card's screen keeps the action type, which the host is told at the end
        assertEquals(ActionType.CardTransaction, screen.intent.getSerializableExtra("PASSOBANK_ACTION_TYPE_BUNDLE_KEY"))
        // Three children hold two descriptions, so one of them is a header.
        assertEquals(listOf("ELEKTRONİK MAĞAZA", "KAFE"), rows(screen, 3))

        // Two passes. The first converts the purchase, and the second must be refused as already
        // converted.
        repeat(2) {
            sdk.tap(screen, "ELEKTRONİK MAĞAZA")
            val dialog = installmentDialog()
            // Selects value 1 in the count picker. The first pass expects the three-installment
            // figures.
            dialog.findViewById<ABPickerDialog>(R.id.installmentCountPicker).setSelectedValue(1)
            if (it == 0) {
                // 3000 TL in 3 installments at 1.99 % a month: fee 179.10, total 3179.10
                sdk.waitFor { dialog.findViewById<TextView>(R.id.installmentAmountTextView).text.toString().takeIf { t -> t == "1.059,70 TL" } }
                assertEquals("3.179,10 TL", dialog.findViewById<TextView>(R.id.installmentTotalAmountTextView).text.toString())
            }
            dialog.findViewById<View>(R.id.installmentAgreeButton).performClick()
            // the answer shows before the next tap, so the second try meets the converted transaction
            val answer = if (it == 0) "İşleminiz 3 taksite bölünmüştür." else "Bu işlem daha önce taksitlendirilmiştir."
            // Waits for the expected message among all shown dialogs. The last match is taken
            // because earlier dialogs stay in the list.
            sdk.waitFor<String> { ShadowDialog.getShownDialogs().mapNotNull { d -> d.findViewById<TextView>(android.R.id.message)?.text?.toString() }.lastOrNull { m -> m == answer } }
        }

        tab(screen, 1)
        assertEquals(listOf("OTEL REZERVASYON"), rows(screen, 1))
        // the statement tab: the last period's header and rows, then the period before it picked in the filter
        tab(screen, 2)
        // Three children: the last period's header plus two rows.
        assertEquals(listOf("MARKET", "AKARYAKIT"), rows(screen, 3))
        sdk.tap(screen, "Filtrele")
        val filter = ShadowDialog.getLatestDialog()
        // Sets the period picker to "1", the period before the last. Two children then remain: a
        // header and "FORMA".
        filter.findViewById<ABListPickerDialog>(R.id.periodListPicker).formValue = "1"
        filter.findViewById<View>(R.id.filterButton).performClick()
        assertEquals(listOf("FORMA"), rows(screen, 2))
    }
}
