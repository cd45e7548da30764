/*
 * Asks for the notification permission, either through the system dialog or by opening the app's
 * notification settings. A stored request count and the rationale flag choose the route. The
 * dialog result is reported to the backend and the state manager, and the count is decreased
 * before finishing. The settings route instead finishes on the second onResume, once the user
 * comes back from settings.
 */
package com.obsalio

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

class ObsalioActivityPushNotificationPermission : AppCompatActivity(),
    ActivityCompat.OnRequestPermissionsResultCallback {
    private val PUSH_NOTIFICATION_PERMISSION: String = Manifest.permission.POST_NOTIFICATIONS

    /**
     * Counts resumes after settings were opened. The first resume follows onCreate itself, and
     * only the next one means the user returned.
     */
    var counter: Int = 0

    private val PERMISSION_REQUEST_CODE: Int = 1
    private var isSettingsVisited = false

    private val requestSender: RequestSender = NMSDKModule.requestSender
    private val stateManager = NMSDKModule.stateManager

    private fun requestNotificationPermissions() {
        val permissions = arrayListOf<String>().apply {
            add(PUSH_NOTIFICATION_PERMISSION)
        }

        // A stored count of zero or less means the dialog is not expected to appear, so settings
        // are used instead.
        var sendIntentToSettings =
            stateManager.getNotificationPermissionRequestCount() <= 0


        // A true rationale means the dialog can still be shown, so the count is set to 1 and the
        // dialog path wins. Example: count 0 with rationale true gives the dialog, and the
        // decrement in the result handler brings the count back to 0.
        if (shouldShowRequestPermissionRationale(PUSH_NOTIFICATION_PERMISSION)) {
            stateManager.setNotificationPermissionRequestCount(1)
            sendIntentToSettings = false
        }

        if (sendIntentToSettings) {
            val settingsIntent =
                Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(
                        Settings.EXTRA_APP_PACKAGE,
                        packageName
                    )
            startActivity(settingsIntent)
            isSettingsVisited = true
        } else {
            ActivityCompat.requestPermissions(
                this,
                permissions.toTypedArray(),
                PERMISSION_REQUEST_CODE
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestNotificationPermissions()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            PERMISSION_REQUEST_CODE -> {
                // An empty result array, as from an interrupted request, is treated as a denial.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestSender.sendRequestPushEnable(PushManager.PUSH_STATE_SOURCE_SYSTEM)
                    stateManager.putNotificationState(PushManager.PUSH_STATE_SOURCE_SYSTEM, true)
                } else {
                    requestSender.sendRequestPushDisable(PushManager.PUSH_STATE_SOURCE_SYSTEM)
                    stateManager.putNotificationState(PushManager.PUSH_STATE_SOURCE_SYSTEM, false)
                }
                stateManager.decreasePermissionRequestCount()
                finish()
            }
            else -> {
                finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (isSettingsVisited) {
            // The first resume right after onCreate only bumps the counter; the resume after
            // returning from settings closes the activity.
            if (counter == 0) {
                counter = counter.inc()
            } else {
                finish()
            }
        }
    }
}
