/*
 * The SDK's WebView for the 3-D Secure and loan pages. It opens the page that the last reply asked
 * for, with the host's return URL, and its client (Secure3DPageClient or LoanPageClient) reports
 * how the page ended.
 */
package com.mirovia.turkiye.view

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.webkit.WebView
import com.mirovia.Endpoint
import com.mirovia.LoanPageClient
import com.mirovia.Secure3DPageClient
import com.mirovia.SessionState

class MPWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : WebView(context, attrs) {

    /** Opens the 3-D Secure page of the last payment or card reply that returned one. */
    fun loadUrl(returnUrl: String?, client: Secure3DPageClient) {
        val page = SessionState.secure3DPage ?: return client.listener.onInternalError("No 3-D Secure page to open")
        client.returnUrl = returnUrl
        open(page, returnUrl, client, emptyMap())
    }

    /** Opens the loan page of the last loan reply, authorised with the caller's JWT. */
    fun loadUrl(jToken: String, returnUrl: String, client: LoanPageClient) {
        val page = SessionState.loanPage ?: return client.listener.onInternalError("No loan page to open")
        client.returnUrl = returnUrl
        open(page, returnUrl, client, mapOf(Endpoint.AUTHORIZATION to "Bearer $jToken"))
    }

    @Suppress("SetJavaScriptEnabled")
    private fun open(page: String, returnUrl: String?, client: android.webkit.WebViewClient, headers: Map<String, String>) {
        settings.javaScriptEnabled = true
        webViewClient = client
        val url = if (returnUrl == null) page
        else Uri.parse(page).buildUpon().appendQueryParameter("returnUrl", returnUrl).build().toString()
        loadUrl(url, headers)
    }
}
