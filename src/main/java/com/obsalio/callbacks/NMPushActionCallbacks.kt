package com.obsalio.callbacks

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.obsalio.ObsalioCarouselObject
import com.obsalio.ObsalioPushObject

/** The host's callbacks for push registration and taps (set as Obsalio.nmPushActionCallbacks). */
interface NMPushActionCallbacks {
    fun onPushRegister(context: Context, senderId: String?, token: String?)
    fun onPushOpen(context: Context, bundle: Bundle, pushObject: ObsalioPushObject?)
    fun onPushButtonClicked(context: Context, bundle: Bundle, pushObject: ObsalioPushObject?)
    fun onCarouselObjectSelected(context: Context, bundle: Bundle, pushObject: ObsalioPushObject?, index: Int, carouselObject: ObsalioCarouselObject)
}

/** Set as Obsalio.nmDeeplinkCallback, the host opens deep links itself. */
fun interface NMDeeplinkCallback {
    fun onDeeplinkOpen(pushObject: ObsalioPushObject?, uri: Uri?)
}
