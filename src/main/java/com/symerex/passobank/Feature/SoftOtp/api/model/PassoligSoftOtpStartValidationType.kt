package com.symerex.passobank.Feature.SoftOtp.api.model

/** What a soft OTP validation is started for. */
enum class PassoligSoftOtpStartValidationType {
    PinBuy
}
