/*
 * Looks up an endpoint string by key under "endpoints" in the cached configuration. A missing
 * config or key gives an empty string, and a lookup exception is logged and also gives an empty
 * string.
 */
package com.symerex.networking.domain.utils

import com.symerex.networking.common.utils.SharedPreferencesHelper
import com.symerex.networking.domain.retrofit.utils.NetworkingLogger

/**
 * Endpoint generator
 *
 */
class EndpointExtractor {
    // endpoint oluşturan metot
    fun generateEndPointFromUrlKey(key: String): String {
        return try {
            SharedPreferencesHelper.configurationData["endpoints"]?.asJsonObject?.get(key)?.asString.orEmpty()
        } catch (e: Exception) {
            NetworkingLogger.logException("Endpoint Extraction Failed : ${e.message}")
            ""
        }
    }
}
