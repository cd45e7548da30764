package com.symerex.networking.common.config

import java.util.UUID

/**
 * The networking's settings. The host may set them before CommonManager.init; the configuration
 * URL and the client's credentials default to the system properties symerex.configurationUrl,
 * symerex.clientId and symerex.clientSecret.
 */
object NetworkingValues {
    var CONFIGURATION_URL: String = System.getProperty("symerex.configurationUrl").orEmpty()
    var CLIENT_ID: String = System.getProperty("symerex.clientId").orEmpty()
    var CLIENT_SECRET: String = System.getProperty("symerex.clientSecret").orEmpty()
    var GRANT_TYPE = "password"
    var ENABLE_LOG = false

    /** Sent as the SessionID header and appended to every control bit. */
    val SESSION_ID: String = UUID.randomUUID().toString()

    /** Endpoint keys of the device's register and token calls. */
    const val REGISTER_KEY = "REGISTER"
    const val TOKEN_KEY = "TOKEN"
}
