package com.symerex.passobank.Feature.Core.Utils

import java.io.File

/** Finds the marks a rooted device leaves: an su binary or a superuser app on the system. */
object RootChecker {

    private val paths = listOf(
        "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su",
        "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"
    )

    fun isDeviceRooted(): Boolean = paths.any { File(it).exists() }
}
