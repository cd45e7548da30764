package com.symerex.passobank;

/** Build constants of the card SDK. */
public final class BuildConfig {
    /** Digits of the SMS one-time password. */
    public static final int OTP_PASSWORD_LENGTH = 6;
}
