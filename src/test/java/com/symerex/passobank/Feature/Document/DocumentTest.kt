/*
 * Checks the document action. The SDK is started from a plain host activity, with the
 * configuration, base and token URLs all pointing at local backends. The container intent must
 * name the document fragment as its first screen, and the container's WebView must load a URL
 * whose page contains the expected agreement text.
 */
package com.symerex.passobank.Feature.Document

import android.app.Activity
import android.webkit.WebView
import com.symerex.passobank.Feature.Core.Enums.ActionType
import com.symerex.passobank.Feature.Document.api.DocumentApi
import com.symerex.passobank.Network.Client.ApiClient
import com.symerex.passobank.PassoBank
import com.symerex.passobank.R
import com.symerex.passobank.UI.PassoContainerActivity
import com.symerex.passobank.stubs.DocumentBackend
import com.symerex.passobank.stubs.PassoBankBackend
import com.symerex.stubs.SymerexBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URL

/** The document screen from the SDK's start loads the page whose URL the token call gives. */
@RunWith(RobolectricTestRunner::class)
class DocumentTest {
    private val backend = SymerexBackend()
    private val passo = PassoBankBackend(backend)
    /**
     * The document backend wraps the PassoBank backend, which wraps the shared one. tearDown
     * closes the document backend first, then the shared one.
     */
    private val documents = DocumentBackend(passo)

    @After
    fun tearDown() {
        documents.close()
        backend.close()
    }

    /**
     * Hands the shared helper the backend's received requests together with the getter. The result
     * is a non-null T even though get may return null.
     */
    private fun <T> waitFor(get: () -> T?): T = com.symerex.waitFor({ backend.received }, get)

    @Test
    fun documentShowsTheFetchedPage() {
        System.setProperty("symerex.configurationUrl", backend.configurationUrl)
        System.setProperty(ApiClient.BASE_URL_SETTING, passo.baseUrl)
        // The token URL is set separately from the base URL, because the document screen asks that
        // address for the page's URL.
        System.setProperty(DocumentApi.TOKEN_URL_SETTING, documents.tokenUrl)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        PassoBank.getInstance().start(PassoBank.PassoContext().apply { context = host; actionType = ActionType.Document; token = "user-token-1001" })
        val intent = waitFor { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        // StartDestination carries the navigation id of the container's first screen.
        assertEquals(R.id.documentFragment, intent.getSerializableExtra("StartDestination"))
        val activity = Robolectric.buildActivity(PassoContainerActivity::class.java, intent).setup().get()
        val page = waitFor { shadowOf(activity.findViewById<WebView>(R.id.documentWebView)).lastLoadedUrl }
        // readText makes a real HTTP request to the local document backend on the test thread.
        assertTrue(URL(page).readText().contains("Passolig Kart Sözleşmesi"))
    }
}
