/*
 * Keeps one process-wide MasterPass SDK instance together with the arguments it was last built
 * from, so the SDK can be rebuilt later. initMasterPass must run first, because
 * reInitializeWithAlternateSlashVariant returns false until those arguments are stored. clear
 * drops both the instance and the stored configuration.
 */
package com.pellanex.modules.masterpass

import com.mirovia.turkiye.MasterPass

object MasterPassManager {
  private var masterPass: MasterPass? = null

  // Persist last provided configuration so we can re-initialize with a different baseUrl if needed
  private var lastMerchantId: Long? = null
  private var lastTerminalGroupId: String? = null
  private var lastLanguage: String? = null
  private var lastVerbose: Boolean? = null
  private var lastBaseUrl: String? = null
  private var lastSecretKey: String? = null

  fun initMasterPass(
    merchantId: Long,
    terminalGroupId: String,
    language: String,
    verbose: Boolean,
    baseUrl: String,
    secretKey: String = ""
  ) {
    // The normalized URL, not the raw argument, is both stored and handed to the SDK, so later
    // slash toggles start from it.
    val normalizedBaseUrl = normalizeBaseUrl(baseUrl)
    lastMerchantId = merchantId
    lastTerminalGroupId = terminalGroupId
    lastLanguage = language
    lastVerbose = verbose
    lastBaseUrl = normalizedBaseUrl
    // Always persist provided secret (even if empty)
    lastSecretKey = secretKey

    // The fields above are assigned before construction, so if this constructor throws, the stored
    // configuration already reflects this call while masterPass still holds the previous instance.
    val instance = MasterPass(merchantId, terminalGroupId, language, verbose, normalizedBaseUrl, secretKey)
    masterPass = instance
  }

  fun masterPass(): MasterPass? {
    return masterPass
  }

  // Try to re-initialize the SDK with an alternate baseUrl (with/without trailing slash)
  fun reInitializeWithAlternateSlashVariant(): Boolean {
    val id = lastMerchantId ?: return false
    val tg = lastTerminalGroupId ?: return false
    val lang = lastLanguage ?: return false
    val verb = lastVerbose ?: return false
    val url = lastBaseUrl ?: return false
    val secret = lastSecretKey ?: ""
    // Toggles the trailing slash: "host/v1/" becomes "host/v1" and "host/v1" becomes "host/v1/".
    // trimEnd removes every trailing slash, so "host/v1//" also becomes "host/v1".
    val altUrl = if (url.endsWith("/")) url.trimEnd('/') else "$url/"
    return try {
      masterPass = MasterPass(id, tg, lang, verb, altUrl, secret)
      // The URL is updated only after the build succeeds, so a failed retry leaves the old variant
      // in place to toggle from again.
      lastBaseUrl = altUrl
      true
    } catch (_: Exception) {
      false
    }
  }

  fun isInitialized(): Boolean {
    return masterPass != null
  }

  fun clear() {
    masterPass = null
    lastMerchantId = null
    lastTerminalGroupId = null
    lastLanguage = null
    lastVerbose = null
    lastBaseUrl = null
    lastSecretKey = null
  }
}
