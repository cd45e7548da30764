/*
 * What a 3-D Secure or loan page returned when it ended without completing: the token and the
 * reply's code and description.
 */
package com.mirovia.turkiye.response

data class ServiceResponse(
    val token: String?,
    val responseCode: String?,
    val responseDesc: String?
)
