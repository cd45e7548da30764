/*
 * Dispatches a received push intent by its action. Registration goes to the registered callbacks;
 * button, open and carousel-open intents are rebuilt into push objects from the extras and handed
 * to the push manager. Intents without extras are logged and dropped.
 */
package com.obsalio

import android.content.Context
import android.content.Intent

internal object NMPushActionUtil {

    fun executePush(context: Context, intent: Intent) {
        val logger = NMSDKModule.getLogger()
        logger.i("Push message will be prepared for execution!")
        val action = intent.action
        val data = intent.extras
        if (data == null) {
            logger.e("Push couldn't be executed because of the empty bundle - OnReceive!! :: $action")
            return
        }
        // getInt returns 0 when the key is absent, as in register intents.
        val notificationId = data.getInt(NMNotificationHelper.KEY_NOTIFICATION_ID)
        when(action) {
            "com.obsalio.push.intent.REGISTER" -> {
                // Nothing happens when no callbacks are registered.
                Obsalio.nmPushActionCallbacks?.onPushRegister(
                                context,
                                data.getString(PushManager.KEY_SENDER_ID),
                                data.getString(PushManager.KEY_TOKEN)
                        )
            }

            "com.obsalio.push.intent.BUTTON" -> {
                val pushObject = PushUtils.getPushObject(data)
                var clickedAction: ObsalioInteractiveAction? = null
                 pushObject?.let {
                    // The index stored per button by NMNotificationHelper selects the clicked
                    // action. Its custom JSON and id then replace the push object's own before the
                    // push manager is called.
                    clickedAction = it.interactiveActions[data.getInt(PushManager.KEY_CLICKED_BUTTON_INDEX)]
                    it.customJson = clickedAction!!.customJson
                     it.actionId = clickedAction!!.id
                }
                NMSDKModule.getPushManager().handlePushButtonClicked(context, data, pushObject, clickedAction, notificationId)
            }

            "com.obsalio.push.intent.OPEN" -> {
                val pushObject = PushUtils.getPushObject(data)
                NMSDKModule.getPushManager().handlePushOpen(context, data, pushObject)
            }
            "com.obsalio.push.intent.carousel.OPEN" -> {
                val pushObject = PushUtils.getPushObject(data)
                val carouselIndex = data.getInt(NMCarouselManager.KEY_CAROUSEL_PUSH_START_INDEX)
                NMSDKModule.getPushManager().handleCarouselPushOpen(context, data, pushObject, notificationId, carouselIndex)
            }
            else -> logger.d("Unknown action has been received!")
        }
    }
}
