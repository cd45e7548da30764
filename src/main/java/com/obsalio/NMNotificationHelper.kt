/*
 * Turns incoming push payloads into Android notifications, then posts, cancels and tracks them
 * through the system NotificationManager. createNotification first derives a numeric id from the
 * push and picks a channel from the style's channel, sound and vibration fields. It then fills a
 * NotificationCompat.Builder step by step: group, title, open and dismiss intents, priority,
 * colour and subtext, then either a channel or legacy defaults, and finally button actions.
 * Posting and recalling record the id in the state manager, which isNotificationActive reads back.
 * The caller's bundle is changed along the way: it gains the notification id and, per button, the
 * clicked index.
 */
package com.obsalio

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Color
import android.media.AudioAttributes
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import java.security.SecureRandom

/**
 * The base context comes from NMMainModule when the helper is constructed, and getSystemService in
 * the field initializers below goes through it, so that context must exist first.
 */
internal class NMNotificationHelper : ContextWrapper(NMMainModule.getContext()), NotificationHelper {

    companion object {
        /**
         * Prepended to the sound name to build channel names for custom sounds, e.g. sound "chime"
         * with vibration gives "sv_chime".
         */
        const val KEY_PREFIX_CHANNEL_NAME_ONLY_SOUND = "s_"
        const val KEY_PREFIX_CHANNEL_NAME_SOUND_VIBRATE = "sv_"
        /**
         * Returned when a push or group id cannot be parsed as an Int; all such pushes share this
         * id, so a later one replaces an earlier one on screen.
         */
        const val DEFAULT_NOTIFICATION_ID = 9999
        const val GROUP_KEY = "OBSALIO_GROUP_"
        const val UNGROUPED_KEY = "OBSALIO_WITHOUT_GROUP"

        const val CHANNEL_DEFAULT = "default"
        const val CHANNEL_SILENT = "silent"
        const val CHANNEL_VIBRATE = "vibrate"

        /**
         * Written into the bundle by createNotification and read back by NMPushActionUtil when an
         * open, button or carousel intent arrives.
         */
        const val KEY_NOTIFICATION_ID = "key.notification.id"
        const val EXTRA_NOTIFICATION_ID = "notification"
    }

    private val stateManager = NMSDKModule.getStateManager()
    private val requestSender = NMSDKModule.getRequestSender()
    /**
     * If this cast gives null, every notify and cancel below is skipped, while
     * setNotificationState still records the change.
     */
    private val notificationManager = getSystemService(NOTIFICATION_SERVICE) as? NotificationManager
    private val logger = NMSDKModule.getLogger()

    /**
     * Checks run in this order: an explicit id and name pair wins, then sound and vibration pick
     * vibrate, silent, sound-only or sound-and-vibrate. With no sound and vibration requested but
     * no vibrate permission, no branch matches, so the default id and name are kept.
     */
    private fun channelSetup(pushStyle: ObsalioPushStyle): Pair<String, String> {
        var channelId = PushUtils.getDefaultChannelId(applicationContext)
        var channelName = CHANNEL_DEFAULT
        val isSoundUnspecified = pushStyle.sound.isNullOrEmpty()
        val isVibrateEnabled = pushStyle.shouldVibrate()
        val isChannelIdSet = !pushStyle.channelId.isNullOrEmpty()
        val isChannelNameSet = !pushStyle.channelName.isNullOrEmpty()

        if (isChannelIdSet && isChannelNameSet) {
            channelId = pushStyle.channelId
            channelName = pushStyle.channelName ?: CHANNEL_DEFAULT
        } else if (isSoundUnspecified && isVibrateEnabled && PushUtils.hasVibratePermission(applicationContext)) {
            channelId = PushUtils.getVibrateChannelId(applicationContext)
            channelName = CHANNEL_VIBRATE
        } else if (isSoundUnspecified && !isVibrateEnabled) {
            channelId = PushUtils.getSilentChannelId(applicationContext)
            channelName = CHANNEL_SILENT
        } else if (!isSoundUnspecified && !isVibrateEnabled) {
            channelName = KEY_PREFIX_CHANNEL_NAME_ONLY_SOUND + pushStyle.sound

            // The id is derived from the name, so each sound and vibration combination gets its
            // own channel. Android does not let an app change a channel's sound after the channel
            // is created.
            channelId = PushUtils.getChannelId(applicationContext, channelName)
        } else if (!isSoundUnspecified && isVibrateEnabled) {
            channelName = KEY_PREFIX_CHANNEL_NAME_SOUND_VIBRATE + pushStyle.sound

            channelId = PushUtils.getChannelId(applicationContext, channelName)
        }
        return Pair(channelId, channelName)
    }

    /**
     * The icon name follows the current dark or light theme. A resolved id of 0 means the resource
     * lookup failed, so the bundled white circle is used instead.
     */
    private fun getIconId(pushStyle: ObsalioPushStyle): Int {
        val smallIconName = if (PushUtils.isDarkMode(applicationContext)) {
            pushStyle.darkSmallIconName
        } else {
            pushStyle.smallIconName
        }
        val smallIconId = PushUtils.getSmallIconId(applicationContext, smallIconName)
        if (smallIconId == 0) {
            logger.e("No valid notification small icon was found. Please add custom icon or ensure you have icon in manifest application tag.")
            return R.drawable.obsalio_white_circle
        }
        return smallIconId
    }

    /**
     * The instance id is used only when it is present and the state manager enables it; otherwise
     * the push id is used. Any parse failure, such as null, a non-numeric id or "3000000000"
     * (beyond Int range), sends a log event and returns 9999.
     */
    private fun getNotificationId(pushObject: ObsalioPushObject): Int =
        try {
            if (pushObject.pushInstanceId.isNullOrEmpty() || !stateManager.usePushInstanceId) {
                Integer.parseInt(pushObject.pushId)
            } else {
                Integer.parseInt(pushObject.pushInstanceId)
            }
        } catch (e: Exception) {
            requestSender.sendRequestEvent(ObsalioLogEvent(EXTRA_NOTIFICATION_ID, "Invalid push ID detected. NotificationId was set to $DEFAULT_NOTIFICATION_ID!!"))
            DEFAULT_NOTIFICATION_ID
        }

    /**
     * A channel is built only when none exists under this id. An existing channel keeps its first
     * settings, even when a later push asks for a different importance, sound or lights.
     */
    private fun setupChannel(channelId: String, pushStyle: ObsalioPushStyle, channelName: String) {
        val existingChannel = notificationManager?.getNotificationChannel(channelId)
        if (existingChannel == null) {
            val importance = if (pushStyle.isHighPriority) NotificationManager.IMPORTANCE_HIGH else NotificationManager.IMPORTANCE_DEFAULT
            val notificationChannel = NotificationChannel(channelId, channelName, importance)
            if (!pushStyle.sound.isNullOrEmpty()) {
                // If the sound name resolves to no URI, setSound is never called and the channel
                // keeps the platform's default notification sound.
                PushUtils.getSoundUri(applicationContext, pushStyle.sound!!)?.let { soundUri ->
                    notificationChannel.setSound(
                            soundUri,
                            AudioAttributes.Builder()
                                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                    .setUsage(AudioAttributes.USAGE_NOTIFICATION).build()
                    )
                }
            } else {
                // When no sound is named, the channel is made explicitly silent rather than left
                // on the default sound.
                notificationChannel.setSound(null, null)
            }
            notificationChannel.enableVibration(pushStyle.shouldVibrate())
            notificationChannel.enableLights(pushStyle.shouldEnableLights())
            notificationChannel.setShowBadge(pushStyle.shouldShowBadge())
            if (!pushStyle.lightColor.isNullOrEmpty()) {
                // A colour string Color.parseColor cannot read (it throws) leaves the default
                try {
                    notificationChannel.lightColor = Color.parseColor(pushStyle.lightColor)
                } catch (e: IllegalArgumentException) {
                }
            }
            notificationManager?.createNotificationChannel(notificationChannel)
        }
    }

    /**
     * The dark accent is used only in dark mode when it is set. Otherwise the normal accent
     * applies, which also covers dark mode without a dark accent.
     */
    private fun setupColor(pushStyle: ObsalioPushStyle, builder: NotificationCompat.Builder) {
        // A colour string Color.parseColor cannot read (it throws) leaves the default
        try {
            if (PushUtils.isDarkMode(applicationContext)
                    && !pushStyle.darkAccentColor.isNullOrEmpty()) {
                builder.color = Color.parseColor(pushStyle.darkAccentColor)
            } else if (!pushStyle.accentColor.isNullOrEmpty()) {
                builder.color = Color.parseColor(pushStyle.accentColor)
            }
        } catch (e: IllegalArgumentException) {
        }
    }

    private fun setupContentAndDeleteIntents(
            data: Bundle,
            pushObject: ObsalioPushObject,
            builder: NotificationCompat.Builder,
            random: SecureRandom
    ) {
        // Dismissal goes out as a broadcast and opening starts an activity. Both carry the whole
        // push bundle, and setPackage restricts them to this app.
        val deleteIntent = Intent("com.obsalio.push.intent.DISMISS")
        deleteIntent.putExtras(data)
        deleteIntent.setPackage(applicationContext.packageName)
        val intent = PushUtils.getOpenIntent(pushObject, applicationContext)
        intent.action = "com.obsalio.push.intent.OPEN"
        intent.putExtra(EXTRA_NOTIFICATION_ID, pushObject.pushId)
        intent.putExtras(data)
        intent.setPackage(applicationContext.packageName)

        // FLAG_IMMUTABLE is defined only from API 23, so older versions get FLAG_UPDATE_CURRENT
        // alone.
        val flags = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        else
            PendingIntent.FLAG_UPDATE_CURRENT
        // Random request codes keep each PendingIntent distinct. With equal codes, intents that
        // differ only in extras would match, and FLAG_UPDATE_CURRENT would overwrite an older
        // notification's extras.
        builder.setContentIntent(PendingIntent.getActivity(applicationContext, random.nextInt(), intent, flags))
        builder.setDeleteIntent(PendingIntent.getBroadcast(applicationContext, random.nextInt(), deleteIntent, flags))
    }

    /**
     * Below API 24 a missing title falls back to the app name; from 24 on, the title is simply
     * left unset.
     */
    private fun setupContentTitle(pushStyle: ObsalioPushStyle, builder: NotificationCompat.Builder) {
        if (!pushStyle.contentTitle.isNullOrEmpty()) {
            builder.setContentTitle(pushStyle.contentTitle)
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            builder.setContentTitle(PushUtils.getAppName(applicationContext))
        }
    }

    /**
     * Runs only where channels are unsupported, setting sound, vibration and lights on each
     * notification. E.g. no sound, vibration with permission and no light colour gives
     * DEFAULT_VIBRATE or DEFAULT_LIGHTS.
     */
    private fun setupDefaults(pushStyle: ObsalioPushStyle, builder: NotificationCompat.Builder) {
        var defaults = 0
        if (!pushStyle.sound.isNullOrEmpty()) {
            // Falls back to the default sound when the requested sound can't be resolved
            val soundUri = PushUtils.getSoundUri(applicationContext, pushStyle.sound!!)
            if (soundUri == null) {
                defaults = defaults or Notification.DEFAULT_SOUND
            } else {
                builder.setSound(soundUri)
            }
        }

        if (pushStyle.shouldVibrate()) {
            if (PushUtils.hasVibratePermission(applicationContext)) {
                defaults = defaults or Notification.DEFAULT_VIBRATE
            } else {
                logger.d("Vibration has been requested for push notification but app DOES NOT have vibrate permission!")
            }
        }

        if (!pushStyle.lightColor.isNullOrEmpty()) {
            // A colour string Color.parseColor cannot read (it throws) sets no lights
            try {
                // The light is on for 1000 ms and off for 10000 ms.
                builder.setLights(Color.parseColor(pushStyle.lightColor), 1000, 10000)
            } catch (e: IllegalArgumentException) {
            }
        } else {
            defaults = defaults or Notification.DEFAULT_LIGHTS
        }
        builder.setDefaults(defaults)
    }

    private fun setupInteractiveActions(
            pushObject: ObsalioPushObject,
            data: Bundle,
            random: SecureRandom,
            builder: NotificationCompat.Builder
    ) {
        val interactiveActions = pushObject.interactiveActions
        interactiveActions?.forEachIndexed { i, action ->
            data.putInt(PushManager.KEY_CLICKED_BUTTON_INDEX, i)
            val intent = PushUtils.getActionIntent(action, applicationContext)
            intent.action = "com.obsalio.push.intent.BUTTON"
            intent.putExtra(EXTRA_NOTIFICATION_ID, pushObject.pushId)
            intent.putExtras(data)
            intent.setPackage(applicationContext.packageName)
            val flags = PendingIntent.FLAG_IMMUTABLE
            val actionPending = PendingIntent.getActivity(applicationContext, random.nextInt(), intent, flags)

            builder.addAction(
                    PushUtils.getActionIconId(applicationContext, action.actionIconName),
                    action.actionTitle,
                    actionPending
            )
        }
    }

    /**
     * The id goes into the bundle before any intent copies the bundle. pushStyle must be non-null,
     * or the !! below throws. Channel creation or legacy defaults run after the builder is filled.
     */
    fun createNotification(data: Bundle, pushObject: ObsalioPushObject): NotificationCompat.Builder {
        val id = getNotificationId(pushObject)
        val pushStyle = pushObject.pushStyle
        val random = SecureRandom()
        data.putInt(KEY_NOTIFICATION_ID, id)

        val (channelId, channelName) = channelSetup(pushStyle!!)

        val iconId = getIconId(pushStyle)
        val builder = NotificationCompat.Builder(applicationContext, channelId)
                .setContentText(pushStyle.contentText)
                .setSmallIcon(iconId)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)

        setupGroup(pushObject, channelId, iconId, builder)
        setupContentTitle(pushStyle, builder)
        setupContentAndDeleteIntents(data, pushObject, builder, random)

        // An active app also raises normal-priority pushes to PRIORITY_HIGH.
        if (pushStyle.isHighPriority || stateManager.isAppActive) {
            builder.priority = Notification.PRIORITY_HIGH
        }

        setupColor(pushStyle, builder)

        if (!pushStyle.subText.isNullOrEmpty()) {
            builder.setSubText(pushStyle.subText)
        }

        // With channels, sound, vibration and lights live on the channel; without them, they are
        // set on the builder.
        if (PushUtils.isNotificationChannelSupported()) {
            setupChannel(channelId, pushStyle, channelName)
        } else {
            setupDefaults(pushStyle, builder)
        }
        setupInteractiveActions(pushObject, data, random, builder)
        return builder
    }

    /**
     * The passed notificationId is ignored; the id is recomputed from the push object.
     */
    override fun createNotification(bundle: Bundle, pushObject: ObsalioPushObject, notificationId: Int) = createNotification(bundle, pushObject)

    override fun createPushObjectFromBundle(bundle: Bundle): ObsalioPushObject? = PushUtils.getPushObject(bundle)

    override fun notifyNotification(notificationId: Int, notification: Notification) {
        notificationManager?.notify(notificationId, notification)
        setNotificationState(notificationId, true)
    }

    override fun isNotificationActive(notificationId: Int) = stateManager.isNotificationActive(notificationId)

    fun isNotificationActive(pushObject: ObsalioPushObject): Boolean {
        val id = getNotificationId(pushObject)
        return stateManager.isNotificationActive(id)
    }

    fun notifyNotification(pushObject: ObsalioPushObject, notification: Notification) {
        val id = getNotificationId(pushObject)
        notificationManager?.notify(id, notification)
        setNotificationState(id, true)
    }

    /**
     * Cancels by the recomputed id, so it matches only a notification that was posted under that
     * same id.
     */
    fun recallNotification(pushObject: ObsalioPushObject) {
        val id = getNotificationId(pushObject)
        notificationManager?.cancel(id)
        setNotificationState(id, false)
    }

    override fun setNotificationState(id: Int, state: Boolean) {
        if (state) {
            stateManager.putActiveNotification(
                    id
            )
        } else {
            stateManager.removeActiveNotification(id)
        }
    }

    /**
     * With a group id, a summary is posted right away on every call. For example, group "42" gives
     * the key OBSALIO_GROUP_42 and summary id -42. The key uses the raw string but the summary id
     * uses the parsed value, so unparseable group ids all share summary id -9999. Without a group
     * id, every push gets UNGROUPED_KEY.
     */
    private fun setupGroup(
            pushObject: ObsalioPushObject,
            channelId: String,
            iconId: Int,
            builder: NotificationCompat.Builder
    ) {

        val groupPushId = pushObject.groupPushId
        val groupKey: String

        if (groupPushId != null) {
            val groupNotificationId = try {
                Integer.parseInt(groupPushId)
            } catch (e: Exception) {
                requestSender.sendRequestEvent(ObsalioLogEvent(EXTRA_NOTIFICATION_ID, "Invalid group push ID detected. groupPushId was set to $DEFAULT_NOTIFICATION_ID!!"))
                DEFAULT_NOTIFICATION_ID
            }
            groupKey = GROUP_KEY + groupPushId

            val groupNotification = NotificationCompat.Builder(applicationContext, channelId)
                    .setContentText(pushObject.pushStyle!!.contentText)
                    .setSmallIcon(iconId)
                    .setWhen(System.currentTimeMillis())
                    .setGroup(groupKey)
                    .setGroupSummary(true)
                    .setAutoCancel(true)
                    .build()

            // The group summary is posted under the negated group id
            notificationManager?.notify((groupNotificationId * -1), groupNotification)
        } else {
            groupKey = UNGROUPED_KEY
        }
        builder.setGroup(groupKey)
    }
}
