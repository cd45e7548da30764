/*
 * Tests the card-info flows through CardScreens. A host start with CardInfo or RenewCardTerm opens
 * a card picker. A card is chosen by tapping "Bu Kartı Seç" inside the row showing its last four
 * digits, and the next container is that card's info screen. Assertions read shown text and
 * CardFeaturesBackend's per-card JSON, keyed by the full card number (AllowedInternet, VisaOrder).
 * They also count the backend's recorded calls to check how often the screen looks data up.
 */
package com.symerex.passobank.cards

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.symerex.passobank.Feature.Core.Enums.ActionType
import com.symerex.passobank.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Card picker, card info (details, internet use, IBAN share) and cancelling the Visa order. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class CardInfoTest {
    /**
     * A new harness per test instance. tearDown closes its backend.
     */
    private val sdk = CardScreens()

    @After
    fun tearDown() = sdk.close()

    /** Opens CardInfo, picks the card whose masked number ends with [last4] and returns the info screen. */
    private fun cardInfo(last4: String): Activity {
        // The picker's rows are the RecyclerView's children.
        val list = sdk.start(ActionType.CardInfo).findViewById<RecyclerView>(R.id.savedCardRecyclerView)
        // waitFor polls until some row contains last4, so "4444" matches "5400 00** **** 4444".
        // The tap searches only inside that row, so the button belonging to that card is pressed.
        sdk.tap(sdk.waitFor { (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { CardScreens.find(it, last4) != null } }, "Bu Kartı Seç")
        return sdk.nextScreen()
    }

    /** Waits for the screen's [count]th Visa order lookup to be answered. */
    private fun visaOrderLoaded(count: Int) {
        // Counts every "visa/getorder" call the backend has received, across all screens opened in
        // the test. The real sleep and idle let the reply's UI update run before the caller
        // continues.
        sdk.waitFor { sdk.backend.received.count { it == "visa/getorder" }.takeIf { it >= count } }
        Thread.sleep(300)
        sdk.idle()
    }

    @Test
    fun pickerOpensTheChosenCardsDetailsAndInternetUseIsStored() {
        val info = cardInfo("4444")
        assertEquals("Passolig Kredi Kartı", sdk.shows(info, "Passolig Kredi"))
        assertEquals("TR76 0006 1005 1978 6457 8499 01", sdk.shows(info, "TR76"))
        val internet = info.findViewById<SwitchCompat>(R.id.swInternet)
        // The switch is polled until it is shown, since it appears only after the details load.
        sdk.waitFor { internet.takeIf { it.isShown } }
        assertFalse(internet.isChecked)
        internet.performClick()
        // Each toggle must reach the backend. The stored AllowedInternet turns true, then false
        // again after the second click.
        sdk.waitFor { sdk.features.cards["5400003333334444"]!!["AllowedInternet"].asBoolean.takeIf { it } }
        internet.performClick()
        sdk.waitFor { sdk.features.cards["5400003333334444"]!!["AllowedInternet"].asBoolean.takeIf { !it } }
        assertFalse(internet.isChecked)

        // Tapping the IBAN line launches a chooser. Its EXTRA_INTENT carries an ACTION_SEND with
        // the IBAN text.
        sdk.tap(info, "TR76")
        val chooser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("TR76 0006 1005 1978 6457 8499 01", share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun renewalWithOnePrepaidCardGoesThroughThePickerToItsWebOnlyDialog() {
        // Removes the user's card at index 1 from the backend's list.
        sdk.passo.cards["1001"]!!.remove(1) // the credit card: the prepaid one is the only active card left
        // Even with one active card the picker is shown, and choosing it leads to the renewal
        // dialog.
        sdk.tap(sdk.start(ActionType.RenewCardTerm), "Bu Kartı Seç")
        sdk.waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.toString()
            ?.takeIf { it.startsWith("Uygulamamızdan şimdilik yalnızca Passolig Banka Kartı yenilemesi yapılabilmektedir.") } }
    }

    /** The prepaid card's info screen, its Visa order's cancel confirmed. */
    private fun prepaidVisaOrderCancelled(): Activity {
        val prepaid = cardInfo("2222")
        // Waits for the first order lookup, so the order option reflects the backend's data before
        // it is tapped.
        visaOrderLoaded(1)
        sdk.tap(prepaid, "Otomatik Vize Talimatı")
        sdk.tap(prepaid, "Talimatı İptal Et")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        return prepaid
    }

    @Test
    fun visaOrderIsCancelledAndAMissingOneShowsTheError() {
        val prepaid = prepaidVisaOrderCancelled()
        assertEquals("Talimatınız iptal edildi", sdk.shows(prepaid, "iptal edildi"))
        // The backend's VisaOrder flag for the prepaid card is now false.
        assertFalse(sdk.features.cards["5400001111112222"]!!["VisaOrder"].asBoolean)

        val credit = cardInfo("4444")
        // The count is 2 because the prepaid screen already made one lookup.
        visaOrderLoaded(2)
        sdk.tap(credit, "Otomatik Vize Talimatı")
        // the order is cancelled elsewhere before this screen sends its own cancel
        sdk.features.cards["5400003333334444"]!!.addProperty("VisaOrder", false)
        sdk.tap(credit, "Talimatı İptal Et")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        sdk.waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.toString()
            ?.takeIf { it == "Kartınıza ait otomatik vize talimatı bulunamadı." } }
    }

    @Test
    fun leavingTheVisaCancelBeforeItsAnswerReturnsToTheInfoLookedUpOnce() {
        val prepaid = prepaidVisaOrderCancelled()
        // Goes back right after confirming, without waiting for the cancel's answer.
        prepaid.onBackPressed()
        visaOrderLoaded(2)
        assertFalse(sdk.features.cards["5400001111112222"]!!["VisaOrder"].asBoolean)
        // Each of the three lookups ran exactly twice in the whole test, one more than the first
        // load needed.
        assertEquals(listOf(2, 2, 2), listOf("card/bankcarddetailtransaction", "CARD_RESTRICTION_INFO", "visa/getorder")
            .map { key -> sdk.backend.received.count { it == key } })
    }
}
