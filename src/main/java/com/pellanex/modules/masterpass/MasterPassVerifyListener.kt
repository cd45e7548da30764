/*
 * Turns the SDK's verify outcome into the JS promise; a success resolves a map of the verify
 * result. A failure first gets one rerun of verify after the SDK switches to its alternate slash
 * variant. A body that failed to decode but still holds a token resolves with success false and a
 * recovered or inferred code. Every other failure is rejected through the module's shared helper.
 */
package com.pellanex.modules.masterpass

import android.app.Activity
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.mirovia.turkiye.listener.VerifyListener
import com.mirovia.turkiye.models.general.MPResponse
import com.mirovia.turkiye.models.validateflow.VerifyResponse
import com.mirovia.turkiye.response.ServiceError

class MasterPassVerifyListener(
  private val promise: Promise,
  private val retried: Boolean,
  private val module: MasterPassModule,
  private val activity: Activity,
  private val jToken: String,
  private val otp: String
) : VerifyListener {
  /**
   * The map always has success set to true; its other keys mirror the result object field by
   * field.
   */
  override fun onSuccess(mpResponse: MPResponse<VerifyResponse>) {
    val payload = Arguments.createMap().apply {
      putBoolean("success", true)
      putString("token", mpResponse.result.token)
      putString("responseCode", mpResponse.result.responseCode)
      putString("description", mpResponse.result.description)
      putBoolean("isVerified", mpResponse.result.isVerified)
      putString("url3d", mpResponse.result.url3d)
      putString("url3dSuccess", mpResponse.result.url3dSuccess)
      putString("url3dFail", mpResponse.result.url3dFail)
    }
    promise.resolve(payload)
  }

  override fun onFailed(serviceError: ServiceError) {
    // On a malformed host error, switch to the alternate slash variant and retry once.
    if (!retried && module.isMalformedHostError(serviceError)) {
      // When no switch is made, the failure falls through to the handling below.
      val switched = MasterPassManager.reInitializeWithAlternateSlashVariant()
      if (switched) {
        executeVerify(promise, module, activity, jToken, otp, true)
        return
      }
    }

    val raw = module.readSdkRawBody("verify")
    val isDecodeFailure = serviceError.responseCode
      ?.name == "ResponseDecodeFailure"

    // For example, a raw body {"token":"t1","responseCode":"5008"} resolves with responseCode
    // "5008". The same body without a responseCode resolves with "5001" unless "5008" appears in
    // the description or body. Either way the token reaches JS instead of an error.
    if (isDecodeFailure) {
      val token = module.extractTokenFromRaw(raw)
      if (!token.isNullOrBlank()) {
        val extractedCode = module.extractResponseCodeFromRaw(raw)
        val normalizedCode = extractedCode ?: module.inferVerifyResponseCode(serviceError, raw)
        val payload = Arguments.createMap().apply {
          putBoolean("success", false)
          putString("token", token)
          putString("responseCode", normalizedCode)
          putString("description", serviceError.responseDesc ?: "ResponseDecodeFailure")
          putBoolean("isVerified", false)
        }
        promise.resolve(payload)
        return
      }
    }

    module.rejectWithServiceError(promise, "verify", serviceError)
  }
}
