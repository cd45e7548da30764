/*
 * The WebView clients of MPWebView. The 3-D Secure page (Secure3DPageClient) and the loan page
 * (LoanPageClient) end by going to the return URL with responseCode, token and description
 * parameters; the client stops there and reports once: "0000" completed, another numeric code a
 * further step (such as 5001, an OTP), any other code a failure. A page that cannot load is an
 * internal error.
 */
package com.mirovia

import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.mirovia.turkiye.enums.MPError
import com.mirovia.turkiye.listener.LoanUrlListener
import com.mirovia.turkiye.listener.Transaction3DListener
import com.mirovia.turkiye.response.ServiceError
import com.mirovia.turkiye.response.ServiceResponse
import com.mirovia.turkiye.results.ValidateTransaction3DResult

abstract class ReturnUrlClient : WebViewClient() {
    var returnUrl: String? = null
    private var done = false

    abstract fun completed(token: String?, code: String, description: String?)

    abstract fun nextStep(response: ServiceResponse)

    abstract fun failed(error: ServiceError)

    abstract fun internalError(message: String?)

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        val uri = Uri.parse(url)
        val code = uri.getQueryParameter("responseCode")
        if (done || code == null || !url.startsWith(returnUrl ?: "")) return
        done = true
        view.stopLoading()
        val token = uri.getQueryParameter("token")
        val description = uri.getQueryParameter("description")
        when {
            code == "0000" -> completed(token, code, description)
            code.all(Char::isDigit) -> nextStep(ServiceResponse(token, code, description))
            else -> failed(ServiceError(MPError.Validation3dError, description, ServiceError.ExceptionResponse(code, description)))
        }
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        if (request.isForMainFrame && !done) {
            done = true
            internalError(error.description?.toString())
        }
    }
}

/** 3-D Secure page client. */
class Secure3DPageClient(val listener: Transaction3DListener) : ReturnUrlClient() {
    override fun completed(token: String?, code: String, description: String?) =
        listener.onSuccess(ValidateTransaction3DResult(token))

    override fun nextStep(response: ServiceResponse) = listener.onServiceResponse(response)

    override fun failed(error: ServiceError) = listener.onServiceError(error)

    override fun internalError(message: String?) = listener.onInternalError(message)
}

/** Loan page client. */
class LoanPageClient(val listener: LoanUrlListener) : ReturnUrlClient() {
    override fun completed(token: String?, code: String, description: String?) =
        listener.onSuccess(ServiceResponse(token, code, description))

    override fun nextStep(response: ServiceResponse) = listener.onSuccess(response)

    override fun failed(error: ServiceError) = listener.onServiceError(error)

    override fun internalError(message: String?) = listener.onInternalError(message)
}
