/*
 * The reply of most account calls: its code (5001 asks for an OTP), description, the token the next step needs and the reference number.
 */
package com.mirovia.turkiye.models.account

data class GeneralAccountResponse(
    val responseCode: String? = null,
    val description: String? = null,
    val token: String? = null,
    val retrievalReferenceNumber: String? = null
)
