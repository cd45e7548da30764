/*
 * Exposes to JS the SSL pinning error flag that MainApplication reports.
 */
package com.pellanex.modules.ssl

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.pellanex.MainApplication

class SSLPinningModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    override fun getName(): String {
        return "SSLPinningModule"
    }

    @ReactMethod
    fun checkSSLPinningError(promise: Promise) {
        // Resolves with whatever MainApplication reports; there is no reject path here.
        promise.resolve(MainApplication.isSSLPinningError())
    }
}
