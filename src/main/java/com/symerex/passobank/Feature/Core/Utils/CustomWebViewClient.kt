package com.symerex.passobank.Feature.Core.Utils

import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient
import com.symerex.passobank.Feature.FormEngine.interfaces.FormProgressListener

/**
 * Shows progress while the 3-D Secure pages load and reports their end: the bank sends the
 * browser to a ".../3dsecure/result" address whose "status" is "success" or "fail" (with the
 * bank's "message").
 */
class CustomWebViewClient(
    private val progressListener: FormProgressListener,
    private val result: (message: String, success: Boolean) -> Unit
) : WebViewClient() {
    private var reported = false

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        if (!check(url)) progressListener.showProgress()
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        progressListener.hideProgress()
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean = check(url)

    /** True when [url] is the result address, which is reported once and not loaded. */
    private fun check(url: String?): Boolean {
        val uri = url?.let { Uri.parse(it) } ?: return false
        if (uri.path?.endsWith(RESULT_PATH) != true) return false
        if (!reported) {
            reported = true
            progressListener.hideProgress()
            result(uri.getQueryParameter("message") ?: "", uri.getQueryParameter("status") == "success")
        }
        return true
    }

    companion object {
        const val RESULT_PATH = "/3dsecure/result"
    }
}
