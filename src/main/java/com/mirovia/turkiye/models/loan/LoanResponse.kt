/*
 * Holds a loan reply: result code, description, reference number, token and three iframe URLs.
 */
package com.mirovia.turkiye.models.loan

data class LoanResponse(
    val description: String,
    val responseCode: String,
    val retrievalReferenceNumber: String,
    val token: String,
    val urlIFrame: String,
    val urlIFrameFail: String,
    val urlIFrameSuccess: String
)
