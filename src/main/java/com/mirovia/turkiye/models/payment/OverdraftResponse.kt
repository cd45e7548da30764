/*
 * Holds the result of an overdraft payment call as nullable strings, including the iframe and 3D
 * URLs with their success and fail variants.
 */
package com.mirovia.turkiye.models.payment

data class OverdraftResponse(
    val token: String?,
    val retrievalReferenceNumber: String?,
    val urlIFrame: String?,
    val urlIFrameSuccess: String?,
    val urlIFrameFail: String?,
    val url3d: String?,
    val url3dSuccess: String?,
    val url3dFail: String?,
    val responseCode: String?,
    val description: String?,
    val maskedNumber: String?,
    val terminalGroupId: String?
)
