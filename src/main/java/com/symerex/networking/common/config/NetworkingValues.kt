package com.symerex.networking.common.config

import java.util.UUID

/**
 * The networking's settings. The configuration URL and the client's credentials are the system
 * properties symerex.configurationUrl, symerex.clientId and symerex.clientSecret, which the host
 * sets before CommonManager.init.
 */
object NetworkingValues {
    val CONFIGURATION_URL: String get() = System.getProperty("symerex.configurationUrl").orEmpty()
    val CLIENT_ID: String get() = System.getProperty("symerex.clientId").orEmpty()
    val CLIENT_SECRET: String get() = System.getProperty("symerex.clientSecret").orEmpty()
    const val GRANT_TYPE = "password"
    var ENABLE_LOG = false

    /** Sent as the SessionID header and appended to every control bit. */
    val SESSION_ID: String = UUID.randomUUID().toString()

    /** Endpoint keys of the device's register and token calls. */
    const val REGISTER_KEY = "REGISTER"
    const val TOKEN_KEY = "TOKEN"
}
