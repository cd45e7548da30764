/*
 * Wraps a WebView as a form-engine component that renders the HTML it is given as its value.
 * Assigning formValue passes the text on to defaultValue, whose setter posts a load of that HTML
 * to a Handler. The validity flag changes only through setValid, and isValid reads it back. All
 * three constructors apply the same setup: focus, DOM storage, file and content access on,
 * cross-file-URL access off, default clients, and a hardware layer.
 */
package com.symerex.passobank.UI.components

import android.content.Context
import android.os.Build
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.symerex.passobank.Feature.FormEngine.entities.MobileElementStyle
import com.symerex.passobank.Feature.FormEngine.entities.RegexItem
import com.symerex.passobank.Feature.FormEngine.interfaces.FormComponentEventListener
import com.symerex.passobank.Feature.FormEngine.interfaces.forcomponent.ComponentBaseInterface
import com.symerex.passobank.UI.core.extensions.getLollipopFixWebViewContext

class ABWebView : WebView, ComponentBaseInterface {
    override var placeholder: String? = ""
    override var elementStyle: MobileElementStyle? = null
    override var componentEventListener: FormComponentEventListener? = null
    override var formFieldName: String = ""
    override var regexItems: java.util.ArrayList<java.util.ArrayList<RegexItem>> = java.util.ArrayList()
    /**
     * Reading this property always gives an empty string because the getter ignores the stored
     * field, but the setter still stores the HTML and renders it.
     */
    override var defaultValue: String? = ""
        get() = ""
        set(value) {
            // The Handler is bound to the calling thread's looper, so the load runs after the
            // current message finishes rather than inside the setter; the value is loaded as UTF-8
            // text/html.
            Handler().post { loadDataWithBaseURL("", value, "text/html", "UTF-8", ""); }
            field = value
        }
    /**
     * Starts true and changes only through setValid.
     */
    private var valid: Boolean = true
    override fun isValid() = valid
    override fun setValid(isValid: Boolean) {
        valid = isValid
    }
    override var formValue: String = ""
        set(value) {
            // Forwarding to defaultValue makes a form value assignment render the HTML as well.
            defaultValue = value
            field = value
        }


    override fun reset() {

    }

    constructor(context: Context) : super(context.getLollipopFixWebViewContext()) {
        this.isFocusable = true
        this.isFocusableInTouchMode = true
        settings.domStorageEnabled = true
        settings.allowFileAccess = true
        settings.allowContentAccess = true
        // File and content URLs may load, but scripts on file URLs get no access to other file or
        // universal origins.
        settings.allowUniversalAccessFromFileURLs = false
        settings.allowFileAccessFromFileURLs = false
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to
        // another app.
        webViewClient = WebViewClient()
        settings.loadsImagesAutomatically = true

        webChromeClient = WebChromeClient()
        // Mixed content mode exists only from API 21; both branches set the same hardware layer,
        // so only the mixed content setting depends on the API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            setLayerType(View.LAYER_TYPE_HARDWARE, null)
        } else {
            setLayerType(View.LAYER_TYPE_HARDWARE, null)
        }


    }

    /**
     * Repeats the single-argument constructor's setup, so any settings change has to be made in
     * all three constructors.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context.getLollipopFixWebViewContext(), attrs) {
        this.isFocusable = true
        this.isFocusableInTouchMode = true
        settings.domStorageEnabled = true
        settings.allowFileAccess = true
        settings.allowContentAccess = true
        settings.allowUniversalAccessFromFileURLs = false
        settings.allowFileAccessFromFileURLs = false
        webViewClient = WebViewClient()
        settings.loadsImagesAutomatically = true
        webChromeClient = WebChromeClient()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            setLayerType(View.LAYER_TYPE_HARDWARE, null)
        } else {
            setLayerType(View.LAYER_TYPE_HARDWARE, null)
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context.getLollipopFixWebViewContext(), attrs, defStyleAttr) {
        this.isFocusable = true
        this.isFocusableInTouchMode = true
        settings.domStorageEnabled = true
        settings.allowFileAccess = true
        settings.allowContentAccess = true
        settings.allowUniversalAccessFromFileURLs = false
        settings.allowFileAccessFromFileURLs = false
        webViewClient = WebViewClient()
        settings.loadsImagesAutomatically = true

        webChromeClient = WebChromeClient()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            setLayerType(View.LAYER_TYPE_HARDWARE, null)
        } else {
            setLayerType(View.LAYER_TYPE_HARDWARE, null)
        }
    }

}
