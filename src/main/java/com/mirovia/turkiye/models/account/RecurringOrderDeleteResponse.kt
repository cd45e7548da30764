/*
 * The reply to stopping a recurring order.
 */
package com.mirovia.turkiye.models.account

data class RecurringOrderDeleteResponse(
    val responseCode: String? = null,
    val description: String? = null,
    val msisdn: String? = null,
    val maskedAccountNo: String? = null,
    val retrievalReferenceNumber: String? = null
)
