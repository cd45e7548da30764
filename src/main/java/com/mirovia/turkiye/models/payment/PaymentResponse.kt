/*
 * A payment reply: its code (5001 asks for an OTP), the token, reference and masked card number, and the 3-D Secure page when one is needed.
 */
package com.mirovia.turkiye.models.payment

data class PaymentResponse(
    val responseCode: String? = null,
    val description: String? = null,
    val token: String? = null,
    val retrievalReferenceNumber: String? = null,
    val maskedNumber: String? = null,
    val terminalGroupId: String? = null,
    val url3d: String? = null,
    val url3dSuccess: String? = null,
    val url3dFail: String? = null
)
