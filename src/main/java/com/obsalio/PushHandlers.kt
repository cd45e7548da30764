/*
 * Android entry points and helpers for showing pushes. The FCM service copies each message's data
 * into a Bundle and passes it, along with new tokens, to the push manager. The receiver routes the
 * SDK's own broadcasts by their action. The Glide helpers load images, the banner builder waits
 * for its picture before posting, and the review helper opens the store page. All of them reach
 * shared instances through NMSDKModule, so Obsalio.init must have run in the process first.
 */
package com.obsalio

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import androidx.core.app.NotificationCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/** FCM's messaging service: hands received messages and new tokens to the push manager. */
class ObsalioFirebaseService : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Each data entry becomes a string extra under the same key, the form that the push parser
        // later reads from the Bundle.
        val data = Bundle().apply { remoteMessage.data.forEach { (key, value) -> putString(key, value) } }
        NMSDKModule.getPushManager().handlePushMessage(this, remoteMessage.from, data)
    }

    override fun onNewToken(token: String) {
        // The sender id is read from storage when the token arrives, so a sender id changed
        // through setPushSenderId is the one used.
        NMSDKModule.getPushManager().handlePushToken(this, NMSDKModule.getStateManager().pushSenderId, token, false)
    }
}

/** Takes the SDK's own broadcasts: notification dismissed, carousel arrows and items, carousel open, push register. */
class ObsalioPushBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A broadcast without extras is ignored, since every branch reads its data from them.
        val data = intent.extras ?: return
        // All three carousel actions rebuild the carousel from the extras; any other action passes
        // the whole intent to NMPushActionUtil.executePush.
        when (intent.action) {
            "com.obsalio.push.intent.DISMISS" -> NMSDKModule.getPushManager().handlePushDismiss(PushUtils.getPushObject(data), data.getInt(NMNotificationHelper.KEY_NOTIFICATION_ID))
            "com.obsalio.push.intent.carousel.NEXT", "com.obsalio.push.intent.carousel.PREV", "com.obsalio.push.intent.carousel.ITEM" -> NMSDKModule.carouselManager.build(data)
            else -> NMPushActionUtil.executePush(context, intent)
        }
    }
}

/**
 * Loads go through the application context, so they are not tied to an activity's lifecycle.
 */
object GlideUtil {
    @JvmStatic
    fun downloadImageWithListener(context: Context, url: String?, listener: RequestListener<Bitmap>) {
        // submit() with no size loads at the original size; only the listener reports the result,
        // and the returned future is not kept.
        Glide.with(context.applicationContext).asBitmap().load(url).listener(listener).submit()
    }

    /** Loads the image at that size, blocking (call off the main thread); null when it fails. */
    @JvmStatic
    fun loadImageBitmap(context: Context, url: String?, width: Int, height: Int): Bitmap? = try {
        // get() blocks until the load ends; any failure, including an interruption, gives null.
        Glide.with(context.applicationContext).asBitmap().load(url).submit(width, height).get()
    } catch (e: Exception) {
        null
    }
}

/** Banner pushes (style 5): the big picture as a banner under the text, else the text alone. */
object NMBannerWorker {
    @JvmStatic
    fun createAndStart(context: Context, pushObjectJson: String, bundle: Bundle) {
        val pushObject = GsonUtil.gson().fromJson(pushObjectJson, ObsalioPushObject::class.java)
        val builder = NMSDKModule.notificationHelper.createNotification(bundle, pushObject)
        // The notification is posted in both branches, so a failed picture still produces the
        // notification built by createNotification.
        NMSDKModule.imageFetcher.loadBigPicture(pushObject.pushStyle.bigPicturePath, object : RequestListener<Bitmap> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>, isFirstResource: Boolean): Boolean {
                NMSDKModule.notificationHelper.notifyNotification(pushObject, builder.build())
                // Returning false lets Glide carry on with its own handling of the failure.
                return false
            }

            override fun onResourceReady(resource: Bitmap, model: Any, target: Target<Bitmap>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                // The big-picture style replaces any style that createNotification already set.
                builder.setStyle(NotificationCompat.BigPictureStyle().bigPicture(resource))
                NMSDKModule.notificationHelper.notifyNotification(pushObject, builder.build())
                return false
            }
        })
    }
}

/** Asks for a review of the app: opens its store page. */
object NMReviewUtils {
    @JvmStatic
    fun requestInAppReview() {
        val context = NMMainModule.getContext()
        // runCatching swallows the failure when no app handles market: links, so the call then
        // does nothing.
        runCatching {
            // The context is the application context, which is why FLAG_ACTIVITY_NEW_TASK is
            // needed to start an activity.
            context.startActivity(Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=${context.packageName}")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
