/*
 * Robolectric tests drive the card screens through CardScreens against a CardPaymentsBackend built
 * on the same passo data, and check both what the screens show and what the backend stores. Each
 * test starts a screen by ActionType, waits for a known card face, taps labelled views and
 * confirms AlertDialogs. The topup helper plays the 3-D Secure exchange itself. It reads the form
 * the WebView was loaded with and posts it to its action, posts the bank's answering form with an
 * SMS code, then hands the redirect to the WebView's client.
 */
package com.symerex.passobank.cards

import android.view.View
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.symerex.passobank.Feature.Core.Enums.ActionType
import com.symerex.passobank.Feature.FormEngine.enums.FormEventType
import com.symerex.passobank.Feature.FormEngine.interfaces.FormComponentEventListener
import com.symerex.passobank.R
import com.symerex.passobank.UI.components.ABSwitch
import com.symerex.passobank.UI.components.ab_payment_info_view.ABPaymentInfoView
import com.symerex.passobank.UI.core.base.MBaseInput
import com.symerex.passobank.stubs.CardPaymentsBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** Saved cards, the top-up through the bank's 3-D Secure pages and the Visa fee paid with the Passolig card. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h3000dp")
class PaymentsTest {
    private val sdk = CardScreens()
    /**
     * The backend shares the screens' passo object; tearDown closes it before the screens.
     */
    private val payments = CardPaymentsBackend(sdk.passo).apply { passoFeatures = sdk.features.cards }

    @After
    fun tearDown() {
        payments.close()
        sdk.close()
    }

    /**
     * getValue throws for an unknown customer, and first throws for an unknown number; the stored
     * element itself is returned, so addProperty on it changes the stored card.
     */
    private fun card(customer: String, number: String) = sdk.passo.cards.getValue(customer).map { it.asJsonObject }.first { it["CardNo"].asString == number }

    @Test
    fun savedCardsAreListedAndDeleted() {
        val screen = sdk.start(ActionType.CardStorage)
        sdk.shows(screen, "540667******5403")
        val list = screen.findViewById<RecyclerView>(R.id.savedCardRecyclerView)
        sdk.tap(list.getChildAt(0), "Sil")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        sdk.waitFor { list.childCount.takeIf { it == 1 } }
        // The first row was the one deleted, so only the second saved card's token is left.
        assertEquals(listOf("tok-1001-2"), payments.savedCards.getValue("1001").map { it.asJsonObject["Token"].asString })
    }

    @Test
    fun visaFeeIsPaidWithThePassoligCardOnlyWhenItsLimitCoversIt() {
        val prepaid = card("1001", "5400001111112222")
        // 30 is below the 40 this fee takes (350.75 falls to 310.75 below), so no balance rows may
        // be offered.
        prepaid.addProperty("CardAvailableLimit", 30.0)
        var screen = sdk.start(ActionType.Visa)
        sdk.shows(screen, "435508******4358")
        // the Passolig card shows in the payment list as its balance rows
        assertNull(CardScreens.find(screen.findViewById<View>(R.id.savedCardsView), "Kullanılabilir Bakiye"))

        prepaid.addProperty("CardAvailableLimit", 350.75)
        screen = sdk.start(ActionType.Visa)
        sdk.shows(screen.findViewById<View>(R.id.savedCardsView), "Kullanılabilir Bakiye")
        // a saved card picked, then the Passolig card back by its face
        sdk.tap(screen, "540667******5403")
        // The masked face keeps the first six and the last four digits.
        sdk.tap(screen, "5400 00** **** 2222")
        sdk.tap(screen, "Devam")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        sdk.shows(screen, "Kartınızın süresi başarıyla uzatıldı.")
        // Balance starts at 350.75, as the wrong-code test shows, so exactly 40 was charged.
        assertEquals(310.75, prepaid["Balance"].asDouble, 0.001)
    }

    @Test
    fun anAmountTypedIsReportedOnce() {
        val screen = sdk.start(ActionType.Topup)
        sdk.shows(screen, "435508******4358")
        val amount = screen.findViewById<MBaseInput>(R.id.amountView)
        // The !! fails the test if the screen set no listener; the wrapper forwards each event so
        // the form still reacts.
        val shown = amount.componentEventListener!!
        val heard = ArrayList<String>()
        amount.componentEventListener = object : FormComponentEventListener {
            override fun onComponentEventTriggered(fieldName: String, value: String, eventType: FormEventType) {
                heard += value
                shown.onComponentEventTriggered(fieldName, value, eventType)
            }
        }
        amount.text = "50"
        // One text change must give one event, not [50, 50].
        assertEquals(listOf("50"), heard)
    }

    /** The action and the named values of the first form in [page]. */
    private fun form(page: String) = Regex("action=\"([^\"]+)\"").find(page)!!.groupValues[1] to
        Regex("name=\"(\\w+)\" value=\"([^\"]*)\"").findAll(page).associate { it.groupValues[1] to it.groupValues[2] }

    /** Submits [fields] to [url] as the browser does; the page answered, or the address it is sent to. */
    private fun post(url: String, fields: Map<String, String>): Pair<String, String?> {
        val call = URL(url).openConnection() as HttpURLConnection
        // Redirects are not followed, so the bank's Location header can be returned.
        call.instanceFollowRedirects = false
        call.doOutput = true
        // Only values are URL-encoded, as UTF-8: {code=12 34} is sent as code=12+34.
        call.outputStream.use { out -> out.write(fields.entries.joinToString("&") { it.key + "=" + URLEncoder.encode(it.value, "UTF-8") }.toByteArray()) }
        // A non-200 status such as a redirect gives an empty body; Location is null when the
        // header is absent.
        return (if (call.responseCode == 200) call.inputStream.readBytes().toString(Charsets.UTF_8) else "") to call.getHeaderField("Location")
    }

    /**
     * Tops up 150 TL with the [saved] card, or with a new card saved on the way; the WebView's pages are played
     * as a browser with the SMS [code].
     */
    private fun topup(code: String, saved: String? = null): android.app.Activity {
        val screen = sdk.start(ActionType.Topup)
        sdk.shows(screen, "435508******4358")
        // The view showing the saved card's masked number is climbed parent by parent to its
        // savedCardView row, whose defaultCardLayout is clicked; first throws if no ancestor has
        // that id.
        if (saved != null) generateSequence<View>(sdk.waitFor { CardScreens.find(screen.window.decorView, saved) }) { it.parent as? View }
            .first { it.id == R.id.savedCardView }.findViewById<View>(R.id.defaultCardLayout).performClick()
        else {
            sdk.tap(screen, "Başka bir kartla öde")
            mapOf(R.id.cardNo to "4111111111111111", R.id.expirationDate to "12/29", R.id.cvv to "123")
                .forEach { (id, value) -> screen.findViewById<MBaseInput>(id).text = value }
            screen.findViewById<ABSwitch>(R.id.cardInfoSaveSwitch).setCheck(true)
        }
        screen.findViewById<MBaseInput>(R.id.amountView).text = "150"
        sdk.tap(screen, "Devam")
        val web = sdk.waitFor { screen.findViewById<WebView>(R.id.topupConfirmationWebView) }
        // The WebView holds loaded HTML, not a URL; its first form gives the POS address and
        // fields.
        val (pos, posFields) = form(shadowOf(web).lastLoadDataWithBaseURL.data)
        // The POS answers with the bank's page, whose form goes back with the code added.
        val (bank, bankFields) = form(post(pos, posFields).first)
        val location = post(bank, bankFields + ("code" to code)).second
        // The redirect is passed to the WebView's client as the WebView would pass it; the return
        // value is ignored.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, location)
        return screen
    }

    @Test
    fun topupWithANewCardPassesTheBanksPageAndSavesTheCardForTheNext() {
        val screen = topup(payments.smsCode)
        sdk.shows(screen, "Kartınız kaydedildi")
        // 350.75 plus the 150 topped up.
        assertEquals(500.75, card("1001", "5400001111112222")["Balance"].asDouble, 0.001)
        // The new card is kept as its first six and last four digits, as the last saved card.
        assertEquals("411111******1111", payments.savedCards.getValue("1001").last().asJsonObject["MaskedCardNo"].asString)
        val cards = payments.savedCards.getValue("1001").size()
        // the second top-up pays with the saved card, which is not saved again
        topup(payments.smsCode, saved = "411111******1111")
        // The wait ends once the second 150 lands: 650.75 is the first balance above 600.
        sdk.waitFor { card("1001", "5400001111112222")["Balance"].asDouble.takeIf { it > 600 } }
        assertEquals(650.75, card("1001", "5400001111112222")["Balance"].asDouble, 0.001)
        assertEquals(cards, payments.savedCards.getValue("1001").size())
    }

    @Test
    fun aWrongSmsCodeShowsTheBanksErrorAndReturnsToTheFormAsItWas() {
        val screen = topup("000000", saved = "540667******5403")
        val dialog = sdk.waitFor { ShadowDialog.getShownDialogs().firstOrNull { it.findViewById<android.widget.TextView>(android.R.id.message)?.text?.toString() == "Doğrulama kodu hatalı." } }
        // A refused code charges nothing.
        assertEquals(350.75, card("1001", "5400001111112222")["Balance"].asDouble, 0.001)
        (dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // the form comes back with its amount under its own label and the second saved card still picked
        val amount = sdk.waitFor { screen.findViewById<MBaseInput>(R.id.amountView) }
        assertEquals("Tutar" to "150", amount.placeholder to amount.text)
        sdk.shows(screen, "540667******5403")
        var token: String? = null
        // token is read right after the call, so the callback must run before getPaymentInfo
        // returns; the picked card comes back as its token in cardNumber.
        screen.findViewById<ABPaymentInfoView>(R.id.mPaymentInfoView).getPaymentInfo(ActionType.Topup, { _, info -> token = info?.cardNumber })
        assertEquals("tok-1001-2", token)
    }
}
