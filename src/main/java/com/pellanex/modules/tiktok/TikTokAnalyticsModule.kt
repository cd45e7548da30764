/*
 * Exposes a React Native bridge method that records a purchase as a TikTok event. The currency
 * string is matched case-insensitively to one of four SDK currency constants. The amount and
 * currency are then built into a TTPurchaseEvent and handed to the SDK tracker.
 */
package com.pellanex.modules.tiktok

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.tiktok.TikTokBusinessSdk
import com.tiktok.appevents.contents.TTContentsEventConstants
import com.tiktok.appevents.contents.TTPurchaseEvent

class TikTokAnalyticsModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    /**
     * JavaScript finds this module by this exact string, so renaming it breaks the lookup from the
     * JS side.
     */
    override fun getName(): String = "TikTokAnalyticsModule"

    @ReactMethod
    fun trackPurchase(value: Double, currency: String) {
        // Unknown currency codes fall back to TRY
        val selectedCurrency = when (currency.uppercase()) {
            "USD" -> TTContentsEventConstants.Currency.USD
            "EUR" -> TTContentsEventConstants.Currency.EUR
            "GBP" -> TTContentsEventConstants.Currency.GBP
            "TRY" -> TTContentsEventConstants.Currency.TRY
            else -> TTContentsEventConstants.Currency.TRY
        }

        // The value is passed through unchecked, so zero or negative amounts are tracked as given.
        TikTokBusinessSdk.trackTTEvent(
            TTPurchaseEvent.newBuilder()
                .setValue(value)
                .setCurrency(selectedCurrency)
                .build()
        )
    }
}
