package com.symerex.passobank.Feature.SoftOtp.api.model

/** Starts the soft OTP validation of an e-pin purchase on this device. */
class EPinSoftOtpStartActivationRequest(
    val type: PassoligSoftOtpStartValidationType,
    val otpDeviceId: String,
    val gameCode: String,
    val gameId: String,
    val quantity: String,
    val cardNo: String
)
