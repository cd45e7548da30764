package com.pellanex.modules.masterpass

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import com.mirovia.SessionState
import com.mirovia.stubs.Browser
import com.mirovia.stubs.PaymentServer
import com.mirovia.turkiye.view.MPWebView
import com.pellanex.MainApplication
import com.pellanex.MainReactNativeHost
import com.pellanex.stubs.JsBridge
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MasterPassModuleTest {
    /**
     * A new server for each test instance, closed in tearDown.
     */
    private val server = PaymentServer()
    private val app = RuntimeEnvironment.getApplication() as MainApplication
    private val js = JsBridge(app)
    /**
     * The one MasterPassModule made by the app's packages, bound to the bridge's context.
     */
    private val module = (app.reactNativeHost as MainReactNativeHost).packages.flatMap { it.createNativeModules(js.context) }
        .filterIsInstance<MasterPassModule>().single()
    /**
     * Launched when the test instance is built, so an activity is in front before any call.
     */
    private val activity: Activity = js.launch()
    private val owner = "905321112233"

    @After
    fun tearDown() = server.close()

    /** Calls the module as JS would and waits until the promise settles. */
    private fun call(block: (com.facebook.react.bridge.Promise) -> Unit): String {
        val settled = mutableListOf<String>()
        block(js.promise { settled += it })
        // Polls for up to 10_000 ms, idling the main looper every 5 ms so callbacks queued there
        // can settle the promise. check fails with "no answer" at the deadline, and single() fails
        // if more than one settle arrived by then.
        val end = System.currentTimeMillis() + 10_000
        while (settled.isEmpty()) {
            check(System.currentTimeMillis() < end) { "no answer" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return settled.single()
    }

    private fun init(baseUrl: String = server.baseUrl) {
        SessionState.token = "" // a new process: no step from an earlier test
        assertEquals("resolve: true", call { module.init(34700001.0, "TG1", "tr-TR", false, baseUrl, "merchant-secret-1", it) })
    }

    @Test
    fun cardsListedOtpAskedAndVerifiedRegistrationCompleted() {
        init()
        assertTrue(call { module.accountAccess("jwt", owner, "msisdn", "", it) }.contains("cardAlias=Maaş-Kartım"))
        assertTrue(call { module.accountAccess("jwt", "905339998877", "msisdn", "", it) }.contains("isAccountLinked=false"))
        val added = call {
            module.addCard("jwt", "905550001122", "msisdn", "", "5890040000000016", "321", "11/31", "Ali Veli", true, "Yeni", false, "", "Otp", it)
        }
        assertTrue(added, added.contains("responseCode=5001"))
        // The code given to verify is the one the server last sent to that number.
        assertTrue(call { module.verify("jwt", server.lastCodeSentTo("905550001122"), it) }.contains("isVerified=true"))
        assertTrue(call { module.completeRegistration("jwt", "905550001122", "Yeni", false, "", it) }.contains("success=true"))
        // After registration the new card is listed under its alias for that number.
        assertTrue(call { module.accountAccess("jwt", "905550001122", "msisdn", "", it) }.contains("cardAlias=Yeni"))
    }

    @Test
    fun paymentWith3DSecureDialogSettlesOnce() {
        init()
        val paid = call { module.payment("jwt", "123", "Maaş-Kartım", owner, "99", "O1", "", "TRY", "Sale", "Secure_3D_ONLY_TEST", 1, it) }
        assertTrue(paid, paid.contains("responseCode=5010"))
        val settled = mutableListOf<String>()
        // start3DValidation gets its own promise so the test can count how often it settles.
        module.start3DValidation("jwt", "https://shop.example/3ds", js.promise { settled += it })
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        // The dialog's content view holds the MPWebView as its first child, and clicking confirm
        // in it completes the payment.
        Browser.click(dialog.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as MPWebView, "confirm")
        // Cancelling after confirm must not settle the promise a second time, so exactly one
        // result is expected.
        dialog.cancel()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, settled.size)
        assertTrue(settled.single().contains("success=true"))
        assertEquals("PAID", server.payments.single().state)
    }

    @Test
    fun otherJobsResolveTheCallbacksMaps() {
        init()
        assertTrue(call { module.directPayment("jwt", "5890040000000016", "321", "11/31", "Ali Veli", "12", "O2", "", "TRY", "Sale", "", 1, it) }
            .contains("responseCode=0000"))
        assertTrue(call {
            module.registerAndPurchase("jwt", "4508034508034509", "456", "06/29", "Ali", true, "Yeni", "", "", "40", "O3", owner, "msisdn", 1,
                "TRY", "Sale", "", "Otp", false, "", it)
        }.contains("responseCode=5001"))
        assertTrue(call { module.resendOtp("jwt", it) }.contains("responseCode=5001"))
        assertTrue(call { module.linkAccountToMerchant("jwt", "905339998877", it) }.contains("responseCode=5001"))
        assertTrue(call { module.updateUserId("jwt", owner, "user-1", "user-5", it) }.contains("responseCode=0000"))
        assertTrue(call { module.addUserId("jwt", "905339998877", "user-2", "user-6", it) }.contains("responseCode=0000"))
        assertTrue(call { module.updateUserMsisdn("jwt", "905320000000", owner, it) }.contains("responseCode=0000"))
        assertTrue(call { module.recurringOrderRegister("jwt", owner, "Maaş-Kartım", "P1", "300", "12/27", "None", "", it) }.contains("0000"))
        // The expected msisdn is the one given to updateUserMsisdn two calls earlier, so these
        // calls depend on their order; removeCard comes last.
        assertTrue(call { module.recurringOrderDelete("jwt", "UserRequest", owner, "None", "", "P1", "", it) }.contains("msisdn=905320000000"))
        assertTrue(call { module.removeCard("jwt", owner, "Maaş-Kartım", it) }.contains("refNo="))
    }

    @Test
    fun errorsRejectWithTheServersCodeAndMessage() {
        init()
        assertEquals("reject: CARD_NOT_FOUND No card Yok", call { module.removeCard("jwt", owner, "Yok", it) })
        // Right after init no earlier step has left a token, so resendOtp is expected to reject.
        assertEquals("reject: TokenIsEmpty There is no token from an earlier step.", call { module.resendOtp("jwt", it) })
    }

    @Test
    fun undecodableReplyRecoversTheTokenFromTheRawBody() {
        init()
        // Makes the server's directPayment reply undecodable; the module is expected to pull
        // responseCode and token out of the raw body.
        server.undecodable("directPayment")
        val recovered = call { module.directPayment("jwt", "5890040000000016", "321", "11/31", "Ali", "12", "O4", "", "TRY", "Sale", "", 1, it) }
        assertTrue(recovered, recovered.contains("responseCode=0000") && recovered.contains("token=T"))
    }

    @Test
    fun malformedHostRetriesOnceWithTheOtherSlashVariant() {
        // init with a base URL containing a space still resolves true.
        init("bad host")
        SessionState.token = "T1"
        assertEquals("reject: MalformedHost Malformed host in base URL https://bad host/", call { module.verify("jwt", "123456", it) })
    }
}
