/*
 * The add-card reply: the general fields and, when the card needs 3-D Secure, the page and its success and fail URLs.
 */
package com.mirovia.turkiye.models.account

data class GeneralAccountResponseWith3D(
    val responseCode: String? = null,
    val description: String? = null,
    val token: String? = null,
    val retrievalReferenceNumber: String? = null,
    val url3d: String? = null,
    val url3dSuccess: String? = null,
    val url3dFail: String? = null
)
