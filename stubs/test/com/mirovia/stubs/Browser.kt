/*
 * Stand-in for the WebView's browser engine (Robolectric's WebView loads nothing): opens the page a
 * WebView was last asked to load, with its headers, clicks the link with the given id, and hands
 * every page the click leads to (redirects included) to the WebView's client as onPageStarted.
 */
package com.mirovia.stubs

import android.webkit.WebView
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

object Browser {
    fun click(view: WebView, linkId: String) {
        val shadow = shadowOf(view)
        val page = URL(shadow.lastLoadedUrl)
        val html = open(page, shadow.lastAdditionalHttpHeaders).inputStream.reader().readText()
        var next: URL? = URL(page, Regex("id=\"$linkId\" href=\"([^\"]+)\"").find(html)!!.groupValues[1])
        while (next != null) {
            shadow.webViewClient.onPageStarted(view, next.toString(), null)
            if (next.host != page.host || next.port != page.port) return
            val connection = open(next, shadow.lastAdditionalHttpHeaders)
            next = connection.getHeaderField("Location")?.let { URL(next, it) }
        }
    }

    private fun open(url: URL, headers: Map<String, String>?) = (url.openConnection() as HttpURLConnection).apply {
        instanceFollowRedirects = false
        headers?.forEach { (k, v) -> setRequestProperty(k, v) }
        responseCode
    }
}
