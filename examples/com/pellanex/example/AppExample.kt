/*
 * The app's start command: boots the app under Robolectric (MainApplication from the manifest, its launch intent's
 * activity in front) and plays its JS side. It takes each native module from the app's package by its name and
 * calls what -Dexample.args names, e.g. "BrightnessModule.onChangeBrightness(0.4) BrightnessModule.getBrightness";
 * "nfc(HEX)" is a reader sending that APDU to the app's NfcService; "fetch" is a JS fetch through React Native's
 * HTTP client to a local HTTPS server for localhost (pins from -Dssl.pins). -Dreferrer=... installs the Play Store
 * stand-in with that install referrer. Prints each promise's result and each event sent to JS.
 */
package com.pellanex.example

import android.os.Looper
import android.view.ViewGroup
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.modules.network.OkHttpClientProvider
import com.mirovia.stubs.Browser
import com.mirovia.stubs.PaymentServer
import com.mirovia.turkiye.view.MPWebView
import com.pellanex.MainApplication
import com.pellanex.MainReactNativeHost
import com.pellanex.modules.nfc.NfcService
import com.pellanex.stubs.JsBridge
import com.pellanex.stubs.PlayStore
import com.tiktok.TikTokBusinessSdk
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AppExample {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication() as MainApplication
        System.getProperty("referrer")?.let { PlayStore.install(app, it, 1_700_000_000, 1_700_000_100, false) }
        val js = JsBridge(app)
        val modules = (app.reactNativeHost as MainReactNativeHost).packages
            .flatMap { it.createNativeModules(js.context) }.associateBy { it.name }
        val activity = js.launch()
        println("started: ${activity.javaClass.name}")
        // the payment stand-in (MasterPassModule): PAYMENT_URL in an argument is its base URL, OTP_<phone> the code
        // it last sent to that phone; page(confirm|cancel) clicks that link on the 3-D Secure dialog's page
        val paymentServer by lazy { PaymentServer() }
        val call = Regex("""(\w+)(?:\.(\w+))?(?:\((.*)\))?""")
        for (command in System.getProperty("example.args", "").split(' ').filter { it.isNotBlank() }) {
            println("> $command")
            val (module, method, argText) = call.matchEntire(command)!!.destructured
            val args = if (argText.isEmpty()) emptyList() else argText.split(',').map { arg ->
                if ("PAYMENT_URL" !in arg && "OTP_" !in arg) arg else arg.replace("PAYMENT_URL", paymentServer.baseUrl)
                    .replace(Regex("OTP_(\\d+)")) { m -> paymentServer.lastCodeSentTo(m.groupValues[1]) }
            }
            var settled = true
            val eventsBefore = js.events.size
            if (module == "nfc") {
                val apdu = args[0].chunked(2).map { it.toInt(16).toByte() }.toByteArray()
                val answer = Robolectric.setupService(NfcService::class.java).processCommandApdu(apdu, null)
                println("  answer: ${answer?.joinToString("") { "%02X".format(it) }}")
            } else if (module == "fetch") {
                val certificate = HeldCertificate.Builder().addSubjectAlternativeName("localhost").build()
                MockWebServer().use { server ->
                    server.useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false)
                    server.enqueue(MockResponse().setBody("ok"))
                    val trusted = HandshakeCertificates.Builder().addTrustedCertificate(certificate.certificate()).build()
                    val client = OkHttpClientProvider.createClient().newBuilder().sslSocketFactory(trusted.sslSocketFactory(), trusted.trustManager()).build()
                    val url = server.url("/").newBuilder().host("localhost").build()
                    println("  " + runCatching { client.newCall(Request.Builder().url(url).build()).execute().use { "HTTP ${it.code()}" } }.getOrElse { it.toString() })
                }
            } else if (module == "page") {
                Browser.click(ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as MPWebView, args[0])
            } else {
                val target = modules[module] ?: error("no module $module in the app's package")
                val m = target.javaClass.methods.single { it.name == method && it.isAnnotationPresent(ReactMethod::class.java) }
                val values = m.parameterTypes.mapIndexed { i, type ->
                    when (type) {
                        Promise::class.java -> js.promise { result -> settled = true; println("  $result") }.also { settled = false }
                        java.lang.Double.TYPE -> args[i].toDouble()
                        java.lang.Float.TYPE -> args[i].toFloat()
                        java.lang.Integer.TYPE -> args[i].toInt()
                        java.lang.Boolean.TYPE -> args[i].toBoolean()
                        else -> args[i]
                    }
                }
                m.invoke(target, *values.toTypedArray())
            }
            shadowOf(Looper.getMainLooper()).idle()
            val end = System.currentTimeMillis() + 10_000
            while (!settled && System.currentTimeMillis() < end) {
                Thread.sleep(5)
                shadowOf(Looper.getMainLooper()).idle()
            }
            js.events.drop(eventsBefore).forEach { println("  event $it") }
            if (module == "BrightnessModule" && method == "onChangeBrightness") {
                println("  window brightness: ${activity.window.attributes.screenBrightness}")
            }
            if (module == "ScreenShieldModule") {
                println("  FLAG_SECURE: ${activity.window.attributes.flags and android.view.WindowManager.LayoutParams.FLAG_SECURE != 0}")
            }
            if (module == "TikTokAnalyticsModule") println("  tracked: ${TikTokBusinessSdk.getTrackedEvents()}")
        }
    }
}
