/*
 * Models an OTP-validation reply.
 */
package com.symerex.passobank.Network.Client.Models.Pojo

/**
 * Only isError is non-nullable; every other field may be null.
 */
data class ValidateOtpResponse(
    val responseCode: String?,
    val responseMessage: String?,
    val otpId: String?,
    val teamCode: String?,
    val isError: Boolean
)
