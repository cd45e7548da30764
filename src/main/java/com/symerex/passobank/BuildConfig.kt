package com.symerex.passobank

/** Build constants of the card SDK. */
object BuildConfig {
    /** Digits of the SMS one-time password. */
    const val OTP_PASSWORD_LENGTH = 6
}
