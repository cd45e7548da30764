/*
 * Sets up the React Native app: a host that lists the app's native-module package with developer
 * support off, and at start-up an HTTP client factory that pins certificates from the ssl.pins
 * system property. A pin failure in any request made through that client sets a process-wide flag,
 * which isSSLPinningError reports.
 */
package com.pellanex

import android.app.Application
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.modules.network.OkHttpClientProvider
import com.facebook.react.uimanager.ViewManager
import com.facebook.soloader.SoLoader
import com.obsalio.Obsalio
import com.pellanex.modules.brightness.BrightnessModule
import com.pellanex.modules.installreferrer.InstallReferrerModule
import com.pellanex.modules.masterpass.MasterPassModule
import com.pellanex.modules.nfc.NfcModule
import com.pellanex.modules.screenShield.ScreenShieldModule
import com.pellanex.modules.ssl.SSLPinningModule
import com.pellanex.modules.tiktok.TikTokAnalyticsModule
import com.pellanex.modules.tiktok.TikTokBusinessConfigurator
import okhttp3.CertificatePinner
import javax.net.ssl.SSLPeerUnverifiedException

/** The app's Application: holds the React Native host and its native modules. */
class MainApplication : Application(), ReactApplication {
    /**
     * Created once with the Application and returned by every getReactNativeHost call, so all of
     * React Native shares one host.
     */
    private val host = MainReactNativeHost(this)

    override fun getReactNativeHost(): ReactNativeHost = host

    override fun onCreate() {
        super.onCreate()
        SoLoader.init(this, false)
        // Registered at start-up, before React Native asks for a client, so its network calls go
        // through the pinned client; the factory runs each time a client is requested.
        OkHttpClientProvider.setOkHttpClientFactory { pinnedClient() }
        TikTokBusinessConfigurator.initialize(this)
        Obsalio.init(this)
    }

    companion object {
        /**
         * Volatile because OkHttp's threads write it while other threads read it.
         */
        @Volatile
        private var sslPinningError = false

        @JvmStatic
        fun isSSLPinningError(): Boolean = sslPinningError

        /**
         * React Native's HTTP client with the certificate pins of the setting `ssl.pins`
         * ("host=sha256/...,host=sha256/..."); a failed pin sets the SSL-pinning flag.
         */
        private fun pinnedClient() = OkHttpClientProvider.createClientBuilder()
            .certificatePinner(CertificatePinner.Builder().apply {
                // Each comma-separated entry splits at its first '=' only, so base64 padding
                // survives: "h=sha256/ab=" adds pin "sha256/ab=" for host "h". Entries without '='
                // are dropped, and so is the one empty entry an unset property gives, leaving no
                // pins.
                System.getProperty("ssl.pins").orEmpty().split(',').map { it.split('=', limit = 2) }
                    .filter { it.size == 2 }.forEach { (host, pin) -> add(host.trim(), pin.trim()) }
            }.build())
            .addInterceptor { chain ->
                try {
                    chain.proceed(chain.request())
                } catch (e: SSLPeerUnverifiedException) {
                    // Rethrown after the flag is set, so the caller still sees the failure.
                    sslPinningError = true
                    throw e
                }
            }
            .build()
    }
}

class MainReactNativeHost(app: Application) : ReactNativeHost(app) {
    public override fun getPackages(): List<ReactPackage> = listOf(PellanexPackage())
    /**
     * With developer support off, the JS is loaded from the bundle inside the app, not from a dev
     * server.
     */
    override fun getUseDeveloperSupport(): Boolean = false
    override fun getJSMainModuleName(): String = "index"
}

/** The app's native modules, found by JS under their getName(). */
class PellanexPackage : ReactPackage {
    /**
     * A fresh instance of each of the seven modules for every React context the host creates.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> = listOf(
        BrightnessModule(reactContext),
        InstallReferrerModule(reactContext),
        MasterPassModule(reactContext),
        NfcModule(reactContext),
        ScreenShieldModule(reactContext),
        SSLPinningModule(reactContext),
        TikTokAnalyticsModule(reactContext)
    )

    /**
     * The package adds no native UI components.
     */
    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = emptyList()
}
