/*
 * Starts the TikTok Business SDK from fixed credentials. initialize skips setup entirely if any of
 * the three is blank, and it turns on debug mode only when the parsed flag is true.
 */
package com.pellanex.modules.tiktok

import android.content.Context
import com.tiktok.TikTokBusinessSdk

object TikTokBusinessConfigurator {
    fun initialize(context: Context) {
        val isDebugMode = parseBooleanEnv("false")
        val appId = "YOUR_APP_ID"
        val ttAppId = "YOUR_TIKTOK_APP_ID"
        val accessToken = "YOUR_TIKTOK_ACCESS_TOKEN"

        if (appId.isBlank() || ttAppId.isBlank() || accessToken.isBlank()) {
            return
        }

        val config = TikTokBusinessSdk.TTConfig(context, accessToken)
            .setAppId(appId)
            .setTTAppId(ttAppId)

        if (isDebugMode) {
            config.openDebugMode()
        }

        TikTokBusinessSdk.initializeSdk(config)
    }

    /**
     * Trims and lowercases first, so " Yes " gives true, while null or any other text gives false.
     */
    private fun parseBooleanEnv(value: String?): Boolean {
        return when (value?.trim()?.lowercase()) {
            "1", "true", "yes", "on" -> true
            else -> false
        }
    }
}
