/*
 * Routes incoming push payloads, notification taps, button clicks, dismissals and token updates
 * for the SDK. handlePushMessage parses the bundle, applies the show-once and delivery-report
 * rules, then dispatches on pushType. Notification types pass through a chain of asynchronous
 * image loads: thumbnail, then large icon, then the images a style needs. Only after that chain
 * does a notification get posted, while popup, in-app, config, recall and silent types go to other
 * managers. Tap handlers record the intent action and bundle in pushActionInfo, report an open
 * event and pass callPushActionCallbackByPushType to performAction; that method fires the app
 * callback and clears the record.
 */
package com.obsalio

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import androidx.annotation.IntDef
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationCompat
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.gson.JsonObject

internal class PushManager {

    /**
     * Pending tap waiting for its app callback. First is the intent action string (OPEN, carousel
     * OPEN or BUTTON) and second is the tapped bundle. The three tap handlers set it before
     * performAction, and callPushActionCallbackByPushType reads and clears it. A second tap before
     * that call overwrites the first, so only the latest tap gets a callback.
     */
    private var pushActionInfo: Pair<String, Bundle>? = null

    /**
     * Builds no notification here: the push object is serialized to JSON with Gson and handed,
     * with the bundle, to NMBannerWorker. The builder, including any large icon loaded earlier in
     * the chain, is not used on this path.
     */
    private fun applyStyleBanner(context: Context, pushObject: ObsalioPushObject, bundle: Bundle) {
        val pushObjectString = GsonUtil.gson().toJson(pushObject)
        NMBannerWorker.createAndStart(context, pushObjectString, bundle)
    }

    /**
     * Each listener outcome posts exactly once. On success the picture style is set and
     * notifyManager runs; on failure the push falls back to applyStyleBigText with the same
     * builder, which posts a plain text notification.
     */
    private fun applyStyleBigPicture(pushStyle: ObsalioPushStyle, builder: NotificationCompat.Builder, pushObject: ObsalioPushObject) {
        val bigPictureStyle = NotificationCompat.BigPictureStyle()

        if (!pushStyle.bigContentTitle.isNullOrEmpty()) {
            bigPictureStyle.setBigContentTitle(pushStyle.bigContentTitle)
        }

        // Summary text is filled from contentText only when subText is empty; when subText is
        // present, the style gets no summary at all.
        if (pushStyle.subText.isNullOrEmpty()) {
            bigPictureStyle.setSummaryText(pushStyle.contentText)
        }

        NMSDKModule.imageFetcher.loadBigPicture(pushStyle.bigPicturePath, object : RequestListener<Bitmap> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>, isFirstResource: Boolean): Boolean {
                NMSDKModule.logger.d("Push image cannot be downloaded. Simple text push will be shown!")
                applyStyleBigText(pushStyle, builder, pushObject)
                // Returning false tells Glide the listener did not consume the event, so the
                // target still gets its normal callback.
                return false
            }

            override fun onResourceReady(resource: Bitmap, model: Any, target: Target<Bitmap>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                bigPictureStyle.bigPicture(resource)
                builder.setStyle(bigPictureStyle)
                notifyManager(pushObject, builder)
                return false
            }
        })
    }

    /**
     * Used for style 0, for any unknown style code and as the big-picture fallback. The expanded
     * text prefers bigContentText and falls back to contentText, which
     * createBasicNotificationAndCallApplyStyle has already checked is non-empty. It then posts at
     * once.
     */
    private fun applyStyleBigText(pushStyle: ObsalioPushStyle, builder: NotificationCompat.Builder, pushObject: ObsalioPushObject) {
        val bigTextStyle = NotificationCompat.BigTextStyle()

        if (!pushStyle.bigContentTitle.isNullOrEmpty()) {
            bigTextStyle.setBigContentTitle(pushStyle.bigContentTitle)
        }

        if (!pushStyle.bigContentText.isNullOrEmpty()) {
            bigTextStyle.bigText(pushStyle.bigContentText)
        } else {
            bigTextStyle.bigText(pushStyle.contentText)
        }

        builder.setStyle(bigTextStyle)
        notifyManager(pushObject, builder)
    }

    /**
     * Waits for carouselManager's image loading, then hands the bundle and builder to
     * carouselManager.build. This method never calls notifyManager itself.
     */
    private fun applyStyleCarousel(bundle: Bundle, pushObject: ObsalioPushObject, builder: NotificationCompat.Builder) {
        NMSDKModule.imageFetcher.loadCarouselImages(pushObject.pushStyle.carouselObjects) {
            NMSDKModule.carouselManager.build(bundle, builder)
        }
    }

    /**
     * Same flow as the carousel, except that build is skipped when carouselObjects is null or
     * empty, so nothing is handed on for such a push.
     */
    private fun applyStyleProductDiscovery(bundle: Bundle, pushObject: ObsalioPushObject, builder: NotificationCompat.Builder) {
        NMSDKModule.imageFetcher.loadProductDiscoveryImages(pushObject.pushStyle.carouselObjects) {
            if (!pushObject.pushStyle.carouselObjects.isNullOrEmpty()) {
                NMSDKModule.carouselManager.build(bundle, builder)
            }
        }
    }

    /**
     * Loads slider images and then builds unconditionally, like the carousel path.
     */
    private fun applyStyleSlider(bundle: Bundle, pushObject: ObsalioPushObject, builder: NotificationCompat.Builder) {
        NMSDKModule.imageFetcher.loadSliderImages(pushObject.pushStyle.carouselObjects) {
            NMSDKModule.carouselManager.build(bundle, builder)
        }
    }

    /**
     * Dispatches on the numeric style code; the order of branches does not matter. Example:
     * pushStyle.pushStyle = 7 matches no branch, so it takes else and renders as big text, the
     * same as 0.
     */
    private fun applyStyleToNotificationAndNotifyManager(bundle: Bundle, context: Context, pushObject: ObsalioPushObject, builder: NotificationCompat.Builder) {
        val pushStyle = pushObject.pushStyle

        when (pushStyle.pushStyle) {
            0 -> applyStyleBigText(pushStyle, builder, pushObject)
            1 -> applyStyleBigPicture(pushStyle, builder, pushObject)
            2 -> applyStyleSlider(bundle, pushObject, builder)
            4 -> applyStyleProductDiscovery(bundle, pushObject, builder)
            3 -> applyStyleCarousel(bundle, pushObject, builder)
            5 -> applyStyleBanner(context, pushObject, bundle)
            else -> applyStyleBigText(pushStyle, builder, pushObject)
        }
    }

    /**
     * Second link of the chain, the optional large icon. An empty path goes straight to styling,
     * and a failed download still continues without an icon. If both the thumbnail and the large
     * icon load, the large icon wins, because both call setLargeIcon and this one runs later.
     */
    private fun checkBigPictureAndContinue(context: Context, data: Bundle, pushObject: ObsalioPushObject, builder: NotificationCompat.Builder) {
        val pushStyle = pushObject.pushStyle

        if (pushStyle.largeIconPath.isNullOrEmpty()) {
            applyStyleToNotificationAndNotifyManager(data, context, pushObject, builder)
        } else {
            NMSDKModule.imageFetcher.loadLargeIcon(pushStyle.largeIconPath, object : RequestListener<Bitmap> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>, isFirstResource: Boolean): Boolean {
                    applyStyleToNotificationAndNotifyManager(data, context, pushObject, builder)
                    return false
                }

                override fun onResourceReady(resource: Bitmap, model: Any, target: Target<Bitmap>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                    builder.setLargeIcon(resource)
                    applyStyleToNotificationAndNotifyManager(data, context, pushObject, builder)
                    return false
                }
            })
        }
    }

    /**
     * Start of the notification chain. It returns silently when pushStyle is null or contentText
     * is empty, so no notification appears, though handlePushMessage still broadcasts and logs
     * afterwards. The builder comes from notificationHelper, and then thumbnail, large icon and
     * style are applied in that order.
     */
    private fun createBasicNotificationAndCallApplyStyle(context: Context, data: Bundle, pushObject: ObsalioPushObject) {
        val pushStyle = pushObject.pushStyle ?: return

        if (pushStyle.contentText.isNullOrEmpty()) {
            return
        }

        val builder = NMSDKModule.notificationHelper.createNotification(data, pushObject)

        if (pushStyle.thumbnailPath.isNullOrEmpty()) {
            checkBigPictureAndContinue(context, data, pushObject, builder)
        } else {
            // The thumbnail is set as the large icon. Either outcome moves on to the large-icon
            // step, so a missing thumbnail never blocks the notification.
            NMSDKModule.imageFetcher.loadThumbnail(pushStyle.thumbnailPath, object : RequestListener<Bitmap> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>, isFirstResource: Boolean): Boolean {
                    checkBigPictureAndContinue(context, data, pushObject, builder)
                    return false
                }

                override fun onResourceReady(resource: Bitmap, model: Any, target: Target<Bitmap>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                    builder.setLargeIcon(resource)
                    checkBigPictureAndContinue(context, data, pushObject, builder)
                    return false
                }
            })
        }
    }

    /**
     * Instant-show messages that arrive while the app is in the background are only logged and
     * dropped. All others are stored in stateManager together with a listener built from the same
     * message.
     */
    private fun handleInAppMessage(pushObject: ObsalioPushObject, context: Context) {
        if (pushObject.isInstantShow && !AppLifecycleTracker.isAppInForeground) {
            NMSDKModule.logger.d("App is on background, instant show in-app message will not be stored for future presentation.")
        } else {
            val inAppMessage = InAppMessage(pushObject.inAppMessageAction, pushObject.pushId, pushObject.pushInstanceId, pushObject.pushAction, pushObject.popupExpirationTime)
            NMSDKModule.stateManager.putInAppMessage(inAppMessage, InAppMessageListener(context, inAppMessage, pushObject))
        }
    }

    /**
     * Final step for the big text and big picture styles: the builder is turned into a
     * Notification and passed to notificationHelper with the push object.
     */
    private fun notifyManager(pushObject: ObsalioPushObject, builder: NotificationCompat.Builder) {
        NMSDKModule.notificationHelper.notifyNotification(pushObject, builder.build())
    }

    /**
     * The incoming bundle is copied so that adding the sender id does not change the caller's
     * bundle. A null bundle yields a broadcast carrying only the sender id. setPackage limits
     * delivery to receivers inside this app.
     */
    private fun sendPushReceivedBroadcast(context: Context, senderId: String?, data: Bundle?) {
        val bundle = if (data != null) Bundle(data) else Bundle()
        bundle.putString(KEY_SENDER_ID, senderId)

        val intent = Intent("com.obsalio.push.intent.RECEIVE")
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtras(bundle)
        intent.setPackage(context.packageName)

        context.sendBroadcast(intent)
    }

    /**
     * A no-op when nothing is pending; otherwise the stored bundle is parsed again and the
     * matching app callback fires. The field is cleared afterwards, so each recorded tap triggers
     * at most one callback. For carousels the index is read from the bundle, where getInt yields 0
     * if the key is absent, which selects the first item.
     */
    fun callPushActionCallbackByPushType() {
        pushActionInfo?.let {
            val bundle = it.second
            val pushObject = PushObjectParser.parse(bundle)
            when (it.first) {
                "com.obsalio.push.intent.OPEN" -> Obsalio.nmPushActionCallbacks?.onPushOpen(NMMainModule.context, bundle, pushObject)
                "com.obsalio.push.intent.carousel.OPEN" -> {
                    val index = bundle.getInt(NMCarouselManager.KEY_CAROUSEL_PUSH_START_INDEX)

                    Obsalio.nmPushActionCallbacks?.onPushOpen(NMMainModule.context, bundle, pushObject)

                    val carouselObjects = pushObject.pushStyle.carouselObjects
                    if (carouselObjects != null) {
                        Obsalio.nmPushActionCallbacks?.onCarouselObjectSelected(NMMainModule.context, bundle, pushObject, index, carouselObjects[index])
                    }
                }
                "com.obsalio.push.intent.BUTTON" -> {
                    Obsalio.nmPushActionCallbacks?.onPushButtonClicked(NMMainModule.context, bundle, pushObject)
                }
            }
            Unit // the when is a statement (Kotlin 1.7 would take it as the lambda's value)
        }
        pushActionInfo = null
    }

    /**
     * Cancels the notification, records the pending tap and updates the current push ids, even
     * when no carousel item is found at carouselPushCurrentIndex. With a session, it reports the
     * open with the item id, runs the item action as CLICKED_PUSH, clears images and state, and
     * schedules clearing of the waiting objects. Without a session and before SDK start, it runs
     * the action in the background if allowed or else opens the app. Without a session after
     * start, nothing more happens.
     */
    fun handleCarouselPushOpen(context: Context, bundle: Bundle, pushObject: ObsalioPushObject?, notificationId: Int, carouselPushCurrentIndex: Int) {
        pushObject ?: return

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        notificationManager?.cancel(notificationId)

        pushActionInfo = "com.obsalio.push.intent.carousel.OPEN" to bundle

        NMSDKModule.stateManager.updatePushIdAndPushInstanceId(pushObject.pushId, pushObject.pushInstanceId)

        // The item is chosen by carouselPushCurrentIndex, while the callback later reads the start
        // index stored in the bundle, so the two can refer to different items.
        val carouselObject = if (pushObject.pushStyle.carouselObjects != null) pushObject.pushStyle.carouselObjects[carouselPushCurrentIndex] else null
        carouselObject ?: return

        if (!NMSDKModule.stateManager.identifiers.sessionId.isNullOrEmpty()) {
            NMSDKModule.requestSender.sendRequestEvent(EventPushOpen(pushObject.pushId, pushObject.pushInstanceId, carouselObject.id))
            NMSDKModule.actionManager.performAction(context = context, action = carouselObject.action, actionSource = ActionManager.ActionSource.CLICKED_PUSH) { callPushActionCallbackByPushType() }
            NMSDKModule.imageFetcher.clearImages(pushObject.pushId)
            NMSDKModule.notificationHelper.setNotificationState(notificationId, false)
            NMSDKModule.stateManager.clearWaitingPushObjectDelayedOneSec()
            NMSDKModule.stateManager.clearWaitingCarouselObjectIndexDelayedOneSec()
        } else if (!NMSDKModule.stateManager.isSDKStarted) {
            if (NMSDKModule.actionManager.shouldHandleNotificationInBackground(carouselObject.action)) {
                NMSDKModule.requestSender.sendRequestEvent(EventPushOpen(pushObject.pushId, pushObject.pushInstanceId, carouselObject.id))
                NMSDKModule.actionManager.performAction(context = context, action = carouselObject.action) { callPushActionCallbackByPushType() }
                NMSDKModule.imageFetcher.clearImages(pushObject.pushId)
                NMSDKModule.notificationHelper.setNotificationState(notificationId, false)
            } else {
                NMSDKModule.actionManager.openApp(context)
            }
        }
    }

    /**
     * Same background rule as in-app messages. A nullable context is passed straight into
     * PopupListener.
     */
    fun handlePopup(context: Context?, popup: Popup) {
        if (popup.isInstantShow && !AppLifecycleTracker.isAppInForeground) {
            NMSDKModule.logger.d("App is on background, instant show popup will not be stored for future presentation.")
        } else {
            NMSDKModule.stateManager.putPopup(popup, PopupListener(popup, context))
        }
    }

    /**
     * Mirrors handleCarouselPushOpen, but reports interactiveAction.id, leaves cached images in
     * place and clears the waiting interactive-action index instead of the carousel index. A null
     * push object or action returns before the notification is cancelled.
     */
    fun handlePushButtonClicked(context: Context, bundle: Bundle, pushObject: ObsalioPushObject?, interactiveAction: ObsalioInteractiveAction?, notificationId: Int) {
        pushObject ?: return
        interactiveAction ?: return

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        notificationManager?.cancel(notificationId)

        pushActionInfo = "com.obsalio.push.intent.BUTTON" to bundle

        NMSDKModule.stateManager.updatePushIdAndPushInstanceId(pushObject.pushId, pushObject.pushInstanceId)

        if (!NMSDKModule.stateManager.identifiers.sessionId.isNullOrEmpty()) {
            NMSDKModule.requestSender.sendRequestEvent(EventPushOpen(pushObject.pushId, pushObject.pushInstanceId, interactiveAction.id))
            NMSDKModule.actionManager.performAction(context = context, action = interactiveAction.action, actionSource = ActionManager.ActionSource.CLICKED_PUSH) { callPushActionCallbackByPushType() }
            NMSDKModule.notificationHelper.setNotificationState(notificationId, false)
            NMSDKModule.stateManager.clearWaitingPushObjectDelayedOneSec()
            NMSDKModule.stateManager.clearWaitingInteractiveActionIndexDelayedOneSec()
        } else if (!NMSDKModule.stateManager.isSDKStarted) {
            if (NMSDKModule.actionManager.shouldHandleNotificationInBackground(interactiveAction.action)) {
                NMSDKModule.requestSender.sendRequestEvent(EventPushOpen(pushObject.pushId, pushObject.pushInstanceId, interactiveAction.id))
                NMSDKModule.actionManager.performAction(context, interactiveAction.action) { callPushActionCallbackByPushType() }
                NMSDKModule.notificationHelper.setNotificationState(notificationId, false)
            } else {
                NMSDKModule.actionManager.openApp(context)
            }
        }
    }

    /**
     * Reports the dismissal, frees the cached images for this push id and marks the notification
     * state false. No pending tap is recorded, so no app callback follows.
     */
    fun handlePushDismiss(pushObject: ObsalioPushObject?, notificationId: Int) {
        pushObject ?: return

        NMSDKModule.requestSender.sendRequestPushDismissEvent(EventPushDismiss(pushObject.pushId, pushObject.pushInstanceId))
        NMSDKModule.imageFetcher.clearImages(pushObject.pushId)
        NMSDKModule.notificationHelper.setNotificationState(notificationId, false)
        NMSDKModule.logger.d("Send push dismissed event.")
    }

    /**
     * Bundles without KEY_PUSH_DATA are not SDK payloads and are only re-broadcast. Show-once
     * keeps just the most recent id: pushes A, A, B, A show A, B, A, because the second A matches
     * and returns, while the last A no longer matches after B.
     */
    fun handlePushMessage(context: Context, senderId: String?, data: Bundle?) {
        if (data != null && data.containsKey(KEY_PUSH_DATA)) {
            val pushObject = PushObjectParser.parse(data) ?: return

            NMSDKModule.logger.json(data.getString(KEY_PUSH_DATA))

            if (pushObject.isShowOnce) {
                val shownPushId = NMSDKModule.stateManager.lastShownPushId
                if (shownPushId == pushObject.pushId) {
                    return
                }

                NMSDKModule.stateManager.lastShownPushId = pushObject.pushId
            }

            // Delivery is reported before the type dispatch, so pushes later skipped (force popup
            // active, empty contentText, unknown type) are still reported as received.
            if (pushObject.isDeliveryRequested) {
                NMSDKModule.requestSender.sendRequestPushReceiveEvent(EventPushReceive(pushObject.pushId, pushObject.pushInstanceId))
                NMSDKModule.logger.d("Send push received event.")
            }

            when (pushObject.pushType) {
                // The broadcast goes out right after the asynchronous image chain starts, so
                // receivers can get it before the notification is posted.
                1, 2 -> {
                    createBasicNotificationAndCallApplyStyle(context, data, pushObject)
                    sendPushReceivedBroadcast(context, senderId, data)
                    NMSDKModule.logger.d("Show push notification.")
                }
                // Types 3 and 14 become popups unless a force-update popup is active. The web
                // widget flag comes from ActionManager.isShowWebWidgetAction.
                3, 14 -> {
                    if (NMSDKModule.stateManager.isForcePopupActive) {
                        return
                    }

                    val popup = Popup(pushObject.pushId, pushObject.pushInstanceId, pushObject.pushAction, pushObject.popupExpirationTime, ActionManager.isShowWebWidgetAction(pushObject), pushObject.isInstantShow)
                    handlePopup(context, popup)
                }
                6 -> {
                    sendPushReceivedBroadcast(context, senderId, data)
                    NMSDKModule.logger.d("Silent push received.")
                }
                // The config is requested only when the pushed version is newer. Stored 4 with
                // pushed 5 sends a request; pushed 4 only logs.
                8 -> {
                    if (NMSDKModule.stateManager.appConfigVersion < pushObject.appConfigVersion) {
                        NMSDKModule.requestSender.sendRequestAppConfig()
                    }

                    NMSDKModule.logger.d("Config push received.")
                }
                10 -> {
                    handleInAppMessage(pushObject, context)
                }
                11 -> {
                    NMSDKModule.notificationHelper.recallNotification(pushObject)
                }
                // Ignores pushAction and builds the popup with a fixed action object and the web
                // widget flag set to false.
                12 -> {
                    if (NMSDKModule.stateManager.isForcePopupActive) {
                        return
                    }

                    val popup = Popup(pushObject.pushId, pushObject.pushInstanceId, JsonObject().apply { addProperty("at", 6) }, pushObject.popupExpirationTime, false, pushObject.isInstantShow)
                    handlePopup(context, popup)
                }
                // Adds dismissCancel to the parsed pushAction in place, then sets
                // isForcePopupActive, which blocks later types 3, 14 and 12. The flag is set even
                // when handlePopup drops an instant-show popup in the background, and nothing here
                // resets it.
                13 -> {
                    NMSDKModule.logger.i("Force update dialog in progress, other popup dialogs will be skipped.")
                    val pushAction = pushObject.pushAction
                    pushAction.addProperty("dismissCancel", true)

                    val popup = Popup(pushObject.pushId, pushObject.pushInstanceId, pushAction, pushObject.popupExpirationTime, false, pushObject.isInstantShow)
                    handlePopup(context, popup)
                    NMSDKModule.stateManager.isForcePopupActive = true
                }
            }
        } else {
            sendPushReceivedBroadcast(context, senderId, data)
        }
    }

    /**
     * Type 1 runs its action without reporting an event. Type 2 with buttons shows a dialog: the
     * first action becomes the positive button, and a negative button is added only when there are
     * exactly two. With three actions, only the first is shown. Each button reports an open with
     * its action id after performing it. Other types do nothing. show() needs a context that can
     * display a window, such as an Activity.
     */
    fun handlePushObject(context: Context, pushObject: ObsalioPushObject) {
        when (pushObject.pushType) {
            1 -> NMSDKModule.actionManager.performAction(context = context, action = pushObject.pushAction)
            2 -> {
                val interactiveActions = pushObject.interactiveActions

                if (interactiveActions.isNullOrEmpty()) {
                    NMSDKModule.actionManager.performAction(context, pushObject.pushAction)
                } else {
                    val pushStyle = pushObject.pushStyle

                    AlertDialog.Builder(context).apply {
                        if (!pushStyle.contentTitle.isNullOrEmpty()) {
                            setTitle(pushStyle.contentTitle)
                        }

                        if (!pushStyle.bigContentText.isNullOrEmpty()) {
                            setMessage(pushStyle.bigContentText)
                        } else {
                            setMessage(pushStyle.contentText)
                        }

                        val firstAction = interactiveActions[0]

                        setPositiveButton(firstAction.actionTitle) { _, _ ->
                            NMSDKModule.actionManager.performAction(context, firstAction.action)
                            NMSDKModule.requestSender.sendRequestEvent(EventPushOpen(pushObject.pushId, pushObject.pushInstanceId, firstAction.id))
                        }

                        if (interactiveActions.size == 2) {
                            val secondAction = interactiveActions[1]

                            setNegativeButton(secondAction.actionTitle) { _, _ ->
                                NMSDKModule.actionManager.performAction(context, secondAction.action)
                                NMSDKModule.requestSender.sendRequestEvent(EventPushOpen(pushObject.pushId, pushObject.pushInstanceId, secondAction.id))
                            }
                        }

                        show()
                    }
                }
            }
        }
    }

    /**
     * Same session, background and open-app branches as handleCarouselPushOpen, using the push's
     * own action and no item id. It neither cancels the notification nor changes its state.
     */
    fun handlePushOpen(context: Context, bundle: Bundle, pushObject: ObsalioPushObject?) {
        pushObject ?: return

        pushActionInfo = "com.obsalio.push.intent.OPEN" to bundle

        NMSDKModule.stateManager.updatePushIdAndPushInstanceId(pushObject.pushId, pushObject.pushInstanceId)

        if (!NMSDKModule.stateManager.identifiers.sessionId.isNullOrEmpty()) {
            NMSDKModule.requestSender.sendRequestEvent(EventPushOpen(pushObject.pushId, pushObject.pushInstanceId))
            NMSDKModule.actionManager.performAction(context, pushObject.pushAction, ActionManager.ActionSource.CLICKED_PUSH) { callPushActionCallbackByPushType() }
            NMSDKModule.imageFetcher.clearImages(pushObject.pushId)
            NMSDKModule.stateManager.clearWaitingPushObjectDelayedOneSec()
        } else if (!NMSDKModule.stateManager.isSDKStarted) {
            if (NMSDKModule.actionManager.shouldHandleNotificationInBackground(pushObject.pushAction)) {
                NMSDKModule.requestSender.sendRequestEvent(EventPushOpen(pushObject.pushId, pushObject.pushInstanceId))
                NMSDKModule.actionManager.performAction(context, pushObject.pushAction) { callPushActionCallbackByPushType() }
                NMSDKModule.imageFetcher.clearImages(pushObject.pushId)
            } else {
                NMSDKModule.actionManager.openApp(context)
            }
        }
    }

    /**
     * Tokens that are null or empty are rejected. Unless forceToSend is set, the token is stored,
     * registered with the backend and broadcast to the app's own REGISTER receivers. Example with
     * stored sender S1 and token T: (S1, T) is ignored, (S1, U) is stored and sent, and (S2, U) is
     * ignored even though the log says "same".
     */
    fun handlePushToken(context: Context, senderId: String?, token: String?, forceToSend: Boolean) {
        if (token.isNullOrEmpty()) {
            NMSDKModule.logger.e("Received empty Push Token.")
            return
        }

        // Unless forced, tokens for another sender or an already stored token are ignored
        if (!forceToSend && (senderId != NMSDKModule.stateManager.pushSenderId || token == NMSDKModule.stateManager.pushToken)) {
            NMSDKModule.logger.d("Received same Push Token.")
            return
        }

        NMSDKModule.logger.d("Registration succeeded.\nToken = $token")

        // The token is stored before the request is sent, so a repeat of the same token is skipped
        // even if this request fails.
        NMSDKModule.stateManager.pushToken = token
        NMSDKModule.requestSender.sendRequestPushRegister(token)

        val bundle = Bundle()
        bundle.putString(KEY_SENDER_ID, senderId)
        bundle.putString(KEY_TOKEN, token)

        val intent = Intent("com.obsalio.push.intent.REGISTER")
        intent.putExtras(bundle)
        intent.setPackage(context.packageName)

        context.sendBroadcast(intent)
    }

    /**
     * The sender id is stored before the provider check, so it is kept even when registration
     * fails. The callback passes the stored id back, so the sender check in handlePushToken
     * matches and only the token comparison filters. Provider errors are sent as a log event and
     * logged; they are not retried here.
     */
    fun registerPush(context: Context, senderId: String) {
        NMSDKModule.stateManager.pushSenderId = senderId

        if (Obsalio.nmProviderComponent == null) {
            NMSDKModule.logger.e("Obsalio Provider component not found!! -registerPush() was failed")
            return
        }

        Obsalio.nmProviderComponent?.getDeviceToken(senderId) { token, error ->
            if (error.isNullOrEmpty()) {
                handlePushToken(context, NMSDKModule.stateManager.pushSenderId, token, false)
            } else {
                NMSDKModule.requestSender.sendRequestEvent(ObsalioLogEvent("token", error))
                NMSDKModule.logger.e(error)
            }
        }
    }

    companion object {
        const val PUSH_STATE_SOURCE_SYSTEM = 0
        const val PUSH_STATE_SOURCE_APP = 1

        const val KEY_SENDER_ID = "key.sender.id"
        const val KEY_TOKEN = "key.token"
        /**
         * Presence of this key in a bundle is what makes handlePushMessage parse it as an SDK
         * push; its string value is logged as JSON.
         */
        const val KEY_PUSH_DATA = "_nm"
        const val KEY_CLICKED_BUTTON_INDEX = "key.clicked.button.index"
    }

    /**
     * Lint restricts Int values annotated with PushStateSource to the two constants above. Source
     * retention keeps the annotation out of the compiled classes.
     */
    @IntDef(PUSH_STATE_SOURCE_SYSTEM, PUSH_STATE_SOURCE_APP)
    @Retention(AnnotationRetention.SOURCE)
    annotation class PushStateSource
}
