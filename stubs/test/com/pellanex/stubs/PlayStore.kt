/*
 * Stand-in for the Play Store's install-referrer service: installs the store package into Robolectric's
 * package manager with a service answering the install-referrer bind, which returns the details it holds.
 */
package com.pellanex.stubs

import android.app.Application
import android.content.ComponentName
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Bundle
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService
import org.robolectric.Shadows.shadowOf

/**
 * Registers the store package, a service and its bind filter with Robolectric's package manager,
 * so that a bind gets back a Bundle of the given values whatever request Bundle is sent.
 */
object PlayStore {
    private const val PACKAGE = "com.android.vending"
    private val service = ComponentName(PACKAGE, "com.google.android.finsky.externalreferrer.GetInstallReferrerService")

    fun install(app: Application, referrer: String, clickSeconds: Long, installSeconds: Long, instant: Boolean) {
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = PACKAGE
            @Suppress("DEPRECATION")
            versionCode = 83_730_000
            longVersionCode = 83_730_000
            applicationInfo = ApplicationInfo().apply { packageName = PACKAGE }
        })
        pm.addServiceIfNotPresent(service)
        pm.addIntentFilterForService(service, IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"))
        shadowOf(app).setComponentNameAndServiceForBindService(service, object : IGetInstallReferrerService.Stub() {
            override fun c(request: Bundle?): Bundle = Bundle().apply {
                putString("install_referrer", referrer)
                putLong("referrer_click_timestamp_seconds", clickSeconds)
                putLong("install_begin_timestamp_seconds", installSeconds)
                putBoolean("google_play_instant", instant)
            }
        })
    }
}
