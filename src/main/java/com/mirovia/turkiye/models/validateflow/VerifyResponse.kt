/*
 * Groups a verification result with a token, card identifiers and several URL strings.
 */
package com.mirovia.turkiye.models.validateflow

/**
 * Only isVerified is non-nullable, so every string field may be absent and needs a null check.
 */
data class VerifyResponse(
    val retrievalReferenceNumber: String?,
    val isVerified: Boolean,
    val cardUniqueNumber: String?,
    val token: String?,
    val responseCode: String?,
    val url3d: String?,
    val url3dSuccess: String?,
    val url3dFail: String?,
    val urlIFrame: String?,
    val urlIFrameFail: String?,
    val urlIFrameSuccess: String?,
    val terminalGroupId: String?,
    val maskedNumber: String?,
    val description: String?
)
