/*
 * Carries the reply fields; only retrievalReferenceNumber is declared non-nullable.
 */
package com.mirovia.turkiye.models.validateflow

data class ResendOtpResponse(
    val token: String?,
    val retrievalReferenceNumber: String,
    val responseCode: String?,
    val description: String?
)
