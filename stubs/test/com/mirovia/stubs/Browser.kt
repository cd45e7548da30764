/*
 * Stand-in for the WebView's browser engine (Robolectric's WebView loads nothing): opens the page a
 * WebView was last asked to load, with its headers, clicks the link with the given id, and hands
 * every page the click leads to (redirects included) to the WebView's client as onPageStarted; or submits
 * the page's form with the fields a user typed in.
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
     * Submits the form of the page [view] shows (the HTML it was given, else its address) with [fields] typed in;
     * a form that submits itself on load goes on to the page it answers. The address a form sends the browser
     * to goes to the WebView's client.
     */
    fun submit(view: WebView, fields: Map<String, String>) {
        val shadow = shadowOf(view)
        var page = shadow.lastLoadData?.data ?: shadow.lastLoadDataWithBaseURL?.data ?: open(URL(shadow.lastLoadedUrl), shadow.lastAdditionalHttpHeaders).inputStream.reader().readText()
        while (true) {
            val onLoad = "document.forms[0].submit()" in page
            val values = Regex("name=\"(\\w+)\" value=\"([^\"]*)\"").findAll(page).associate { it.groupValues[1] to it.groupValues[2] } + if (onLoad) emptyMap<String, String>() else fields
            val call = (URL(Regex("action=\"([^\"]+)\"").find(page)!!.groupValues[1]).openConnection() as HttpURLConnection).apply {
                instanceFollowRedirects = false
                doOutput = true
                outputStream.use { out -> out.write(values.entries.joinToString("&") { it.key + "=" + URLEncoder.encode(it.value, "UTF-8") }.toByteArray()) }
            }
            call.getHeaderField("Location")?.let { shadow.webViewClient.shouldOverrideUrlLoading(view, it); return }
            page = call.inputStream.reader().readText()
            if (!onLoad) return
        }
    }

    private fun open(url: URL, headers: Map<String, String>?) = (url.openConnection() as HttpURLConnection).apply {
        instanceFollowRedirects = false
        headers?.forEach { (k, v) -> setRequestProperty(k, v) }
        responseCode
    }
}
