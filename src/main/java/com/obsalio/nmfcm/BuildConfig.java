package com.obsalio.nmfcm;

/**
 * The FCM provider library's version, read by NMVersionChecker.
 */
public final class BuildConfig {
    public static final String obsalioSdkVersion = "4.9.2";

    private BuildConfig() {
    }
}
