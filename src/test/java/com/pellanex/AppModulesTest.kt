package com.pellanex

import android.app.Activity
import android.os.Looper
import android.util.Base64
import android.view.WindowManager
import com.facebook.react.bridge.NativeModule
import com.facebook.react.modules.network.OkHttpClientProvider
import com.pellanex.modules.brightness.BrightnessModule
import com.pellanex.modules.installreferrer.InstallReferrerModule
import com.pellanex.modules.nfc.NfcModule
import com.pellanex.modules.nfc.NfcService
import com.pellanex.modules.screenShield.ScreenShieldModule
import com.pellanex.modules.ssl.SSLPinningModule
import com.pellanex.modules.tiktok.TikTokAnalyticsModule
import com.pellanex.stubs.JsBridge
import com.pellanex.stubs.PlayStore
import com.tiktok.TikTokBusinessSdk
import com.tiktok.appevents.contents.TTContentsEventConstants.Currency
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import javax.net.ssl.SSLPeerUnverifiedException

@RunWith(RobolectricTestRunner::class)
class AppModulesTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication
    private val js = JsBridge(app)
    private val results = mutableListOf<String>()
    /**
     * Shared promise for the test; each settle appends one line to results.
     */
    private val promise = js.promise { results.add(it) }

    /**
     * single() fails the test if no package, or more than one, creates a module of type T.
     */
    private inline fun <reified T : NativeModule> module(): T =
        (app.reactNativeHost as MainReactNativeHost).packages.flatMap { it.createNativeModules(js.context) }
            .filterIsInstance<T>().single()

    private fun inFront(): Activity = js.launch()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun brightnessIsSetAndRead() {
        val brightness = module<BrightnessModule>()
        // Called before any activity is in front, so the first expected result is a rejection.
        brightness.getBrightness(promise)
        val activity = inFront()
        brightness.onChangeBrightness(0.25f)
        // Idling runs the queued window change before the brightness is read back.
        idle()
        brightness.getBrightness(promise)
        assertEquals(listOf("reject: ERROR Activity is null", "resolve: 0.25"), results)
        assertEquals(0.25f, activity.window.attributes.screenBrightness)
    }

    @Test
    fun secureFlagBlocksScreenshotsAndIsCleared() {
        val shield = module<ScreenShieldModule>()
        val activity = inFront()
        shield.setSecureFlag(true)
        idle()
        // FLAG_SECURE is one bit of the window flags, so it is checked through a mask.
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0)
        shield.setSecureFlag(false)
        idle()
        assertEquals(0, activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE)
    }

    @Test
    fun sslPinningStatusTurnsTrueWhenAPinFails() {
        // Reads the status before any pinned connection is made, expected false.
        module<SSLPinningModule>().checkSSLPinningError(promise)
        val certificate = HeldCertificate.Builder().addSubjectAlternativeName("localhost").build()
        MockWebServer().use { server ->
            server.useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false)
            server.enqueue(MockResponse())
            // The pin goes in through the ssl.pins system property and is cleared in finally, so
            // no later test sees it.
            System.setProperty("ssl.pins", "localhost=sha256/AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA=")
            val trusted = HandshakeCertificates.Builder().addTrustedCertificate(certificate.certificate()).build()
            // The client comes from OkHttpClientProvider, so it is expected to carry the app's
            // pinning setup; only its trust store is swapped to accept the test certificate. The
            // url's host is set to localhost to match the certificate's name.
            val client = OkHttpClientProvider.createClient().newBuilder()
                .sslSocketFactory(trusted.sslSocketFactory(), trusted.trustManager()).build()
            try {
                // The pinned request is expected to fail with SSLPeerUnverifiedException, which is
                // swallowed; the module should then report true.
                client.newCall(Request.Builder().url(server.url("/").newBuilder().host("localhost").build()).build()).execute()
            } catch (expected: SSLPeerUnverifiedException) {
            } finally {
                System.clearProperty("ssl.pins")
            }
        }
        module<SSLPinningModule>().checkSSLPinningError(promise)
        assertEquals(listOf("resolve: false", "resolve: true"), results)
    }

    @Test
    fun purchaseIsTrackedWithValueAndCurrencyAfterTheSdkStartedWithTheApp() {
        assertTrue(TikTokBusinessSdk.isInitialized())
        val tiktok = module<TikTokAnalyticsModule>()
        tiktok.trackPurchase(12.5, "eur")
        tiktok.trackPurchase(3.0, "JPY")
        // The last two tracked events are this test's purchases: 12.5 and lowercase eur come
        // through as 12.5 and EUR, while JPY is expected to be recorded as TRY.
        val (euro, other) = TikTokBusinessSdk.getTrackedEvents().takeLast(2)
        assertEquals(12.5, euro.value, 0.0)
        assertEquals(Currency.EUR, euro.currency)
        assertEquals(Currency.TRY, other.currency)
    }

    @Test
    fun installReferrerDetailsComeFromThePlayStore() {
        module<InstallReferrerModule>().getInstallReferrer(promise)
        idle()
        PlayStore.install(app, "utm_source=stadium", 1_700_000_000, 1_700_000_100, true)
        module<InstallReferrerModule>().getInstallReferrer(promise)
        idle()
        // substringBefore drops the part of the message that follows the error code.
        assertEquals("reject: FEATURE_NOT_SUPPORTED", results[0].substringBefore(" Install"))
        // Timestamps come back as doubles, so 1_700_000_000 prints as 1.7E9 and 1_700_000_100 as
        // 1.7000001E9.
        assertEquals(
            "resolve: {installBeginTimestampSeconds=1.7000001E9, installReferrer=utm_source=stadium, " +
                "referrerClickTimestampSeconds=1.7E9, googlePlayInstant=true}",
            results[1]
        )
    }

    @Test
    fun nfcStartCommandIsAnsweredWithTheKeyAndOtherMessagesReachJs() {
        // Sets the key to bytes 1, 2, 3, passed as Base64, and the id A1B2C3 that a start command
        // must carry.
        module<NfcModule>().setUp(Base64.encodeToString(byteArrayOf(1, 2, 3), Base64.NO_WRAP), "A1B2C3")
        inFront()
        val service = Robolectric.setupService(NfcService::class.java)
        // A command whose bytes after the first two are A1 B2 C3 is answered with the key. The
        // other command gets null, and its last three bytes reach JS as the hex string 000042 once
        // the main looper is idled.
        assertArrayEquals(byteArrayOf(1, 2, 3), service.processCommandApdu(byteArrayOf(0, 0xA4.toByte(), 0xA1.toByte(), 0xB2.toByte(), 0xC3.toByte()), null))
        assertEquals(null, service.processCommandApdu(byteArrayOf(0, 0xA4.toByte(), 0, 0, 0x42), null))
        idle()
        assertEquals(listOf("onNFCResult: 000042"), js.events)
    }
}
