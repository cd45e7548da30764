/*
 * Stand-in for the WebView's browser engine (Robolectric's WebView loads nothing): opens the page a
 * WebView was last asked to load, with its headers, clicks the link with the given id, and hands
 * every page the click leads to (redirects included) to the WebView's client as onPageStarted; submits a
 * page's forms as the user fills them.
 */
package com.mirovia.stubs

import android.webkit.WebView
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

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

    /**
     * Submits the form of the page the WebView was given as data, with [values] in the inputs of those names, then
     * each form the answer brings (a page that submits itself on load), until a page sends the browser on: that
     * address goes to the WebView's client.
     */
    fun submit(view: WebView, values: Map<String, String>) {
        val shadow = shadowOf(view)
        var page = shadow.lastLoadData?.data ?: return
        while (true) {
            val action = Regex("action=\"([^\"]+)\"").find(page)?.groupValues?.get(1) ?: return
            val fields = Regex("name=\"(\\w+)\"(?: value=\"([^\"]*)\")?").findAll(page).associate { it.groupValues[1] to (values[it.groupValues[1]] ?: it.groupValues[2]) }
            val connection = (URL(action).openConnection() as HttpURLConnection).apply {
                instanceFollowRedirects = false
                doOutput = true
                outputStream.use { out -> out.write(fields.entries.joinToString("&") { it.key + "=" + URLEncoder.encode(it.value, "UTF-8") }.toByteArray()) }
            }
            connection.getHeaderField("Location")?.let { shadow.webViewClient.shouldOverrideUrlLoading(view, it); return }
            page = connection.inputStream.reader().readText()
        }
    }

    private fun open(url: URL, headers: Map<String, String>?) = (url.openConnection() as HttpURLConnection).apply {
        instanceFollowRedirects = false
        headers?.forEach { (k, v) -> setRequestProperty(k, v) }
        responseCode
    }
}
