/*
 * Carries the inputs for OTP validation.
 */
package com.symerex.passobank.Network.Client.Models.Pojo

/**
 * Mutable properties with defaults let callers build it empty, then fill them.
 */
data class ValidateOtpRequest(
    var accessToken: String = "",
    var smsId: String? = "",
    var password: String = "",
)
