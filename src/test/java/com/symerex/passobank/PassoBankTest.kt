/*
 * Covers how the host's start call opens the SDK. One card, several cards, an expired token, a
 * token that cannot be renewed, an unknown user, and actions that have no screen are each checked
 * through the recorded intent, the request log or the dialog shown. start builds a fresh host
 * activity for every call, so a test can call it twice. nextScreen pops the next started intent.
 * On timeout, waitFor reports the backend's received requests and the latest dialog's message.
 */
package com.symerex.passobank

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.symerex.passobank.Feature.Core.Enums.ActionType
import com.symerex.passobank.Feature.Core.Enums.ApplicationType
import com.symerex.passobank.Feature.Core.Model.Card
import com.symerex.passobank.Feature.Core.Model.ListWrapper
import com.symerex.passobank.Network.Client.ApiClient
import com.symerex.passobank.UI.PassoContainerActivity
import com.symerex.passobank.stubs.PassoBankBackend
import com.symerex.stubs.SymerexBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Opening the SDK from the host's start call, against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class PassoBankTest {
    private val backend = SymerexBackend()
    private val passo = PassoBankBackend(backend)

    @Before
    fun setUp() {
        System.setProperty("symerex.configurationUrl", backend.configurationUrl)
        System.setProperty(ApiClient.BASE_URL_SETTING, passo.baseUrl)
    }

    @After
    fun tearDown() = backend.close()

    private fun start(action: ActionType, token: String = "user-token-1001") {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        PassoBank.getInstance().start(PassoBank.PassoContext().apply { context = host; actionType = action; this.token = token })
    }

    /**
     * The first lambda builds the timeout text from the request log and the message of the latest
     * dialog, if there is one.
     */
    private fun <T> waitFor(get: () -> T?): T = com.symerex.waitFor({ "${backend.received} ${(ShadowDialog.getLatestDialog() as AlertDialog?)?.findViewById<TextView>(android.R.id.message)?.text}" }, get)

    private fun nextScreen(): Intent = waitFor { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }

    @Test
    fun cardActionOpensItsScreenWithTheOneFittingCard() {
        start(ActionType.Topup)
        val intent = nextScreen()
        assertEquals(PassoContainerActivity::class.java.name, intent.component!!.className)
        assertEquals(R.id.topupFragment, intent.getSerializableExtra("StartDestination"))
        // Only one card fits Topup, so it is passed to the screen as a serialized Card.
        assertEquals("5400001111112222", (intent.getSerializableExtra("SELECTED_CARD_BUNDLE_KEY") as Card).cardNo)
        // the first call had no bearer token: register, token, then the same call again
        assertEquals(listOf("cards/listcards", "auth/register", "auth/token", "cards/listcards"), backend.received.filter { "/" in it && it != "/configuration" })
    }

    @Test
    fun severalCardsOpenThePickerAndExpiredTokenIsRenewed() {
        start(ActionType.CardInfo)
        val intent = nextScreen()
        assertEquals(R.id.cardSelectionFragment, intent.getSerializableExtra("StartDestination"))
        // Two cards fit CardInfo, so both go to the picker in a ListWrapper.
        assertEquals(2, (intent.getSerializableExtra("cardList") as ListWrapper<*>).list.size)
        passo.expireTokens()
        // Clearing the log leaves only the second start's requests to compare.
        backend.received.clear()
        start(ActionType.Visa)
        assertEquals(R.id.topupFragment, nextScreen().getSerializableExtra("StartDestination"))
        // /configuration is not filtered out here, so the list also shows that the configuration
        // was not requested again. The renewal uses auth/token alone, with no register.
        assertEquals(listOf("cards/listcards", "auth/token", "cards/listcards"), backend.received.filter { "/" in it })
    }

    @Test
    fun tokenTheServerKeepsRefusingEndsInItsErrorAfterOneRenewal() {
        start(ActionType.CardInfo)
        nextScreen()
        passo.expireTokens()
        // Every token request now fails with a register error. The expected list shows one
        // renewal, then one retry of the card call, and nothing more.
        backend.handlers["auth/token"] = { passo.error("Register", "REGISTER_KEY", "Cihaz kaydı bulunamadı.") }
        backend.received.clear()
        start(ActionType.Visa)
        assertEquals("Oturum süresi doldu.", dialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertEquals(listOf("cards/listcards", "auth/token", "cards/listcards"), backend.received.filter { "/" in it })
    }

    @Test
    fun unknownUserIsRefused() {
        // A token the backend does not know is refused with a dialog before any screen opens.
        start(ActionType.CardTransaction, token = "no-such-user")
        assertEquals("Oturumunuz sonlanmıştır, lütfen tekrar giriş yapınız.", dialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    /**
     * Takes the latest dialog Robolectric recorded, whether or not it is still showing.
     */
    private fun dialog() = waitFor { ShadowDialog.getLatestDialog() as AlertDialog? }

    @Test
    fun actionsWithoutScreenAskOrRefuse() {
        start(ActionType.Login)
        // Login has no screen; the dialog message names it as undefined.
        assertEquals("Login is undefined!", dialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
        start(ActionType.PassoligApplication)
        // PassoligApplication asks first. The container intent is recorded only after the positive
        // button is clicked.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val intent = nextScreen()
        assertEquals(R.id.applicationFragment, intent.getSerializableExtra("StartDestination"))
        assertEquals(ApplicationType.PASSOLIG, intent.getSerializableExtra("APPLICATION_TYPE"))
    }
}
