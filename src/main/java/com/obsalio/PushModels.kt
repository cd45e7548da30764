package com.obsalio

import android.net.Uri
import android.os.Bundle
import com.google.gson.JsonObject

/** A push as the server sends it, the JSON under the data key "_nm". */
class ObsalioPushObject {
    val pushId: String? = null
    val pushInstanceId: String? = null
    val pushType: Int = 0
    val pushAction: JsonObject = JsonObject()
    val pushStyle: ObsalioPushStyle = ObsalioPushStyle()
    val isShowOnce: Boolean = false
    val isDeliveryRequested: Boolean = false
    val isInstantShow: Boolean = false
    val popupExpirationTime: Long = 0
    val appConfigVersion: Int = 0
    val interactiveActions: List<ObsalioInteractiveAction> = emptyList()
    val inAppMessageAction: JsonObject? = null
    val groupPushId: String? = null
    var customJson: JsonObject? = null
    var actionId: String? = null
}

/** How a push notification looks: 0 big text, 1 big picture, 2 slider, 3 carousel, 4 product discovery, 5 banner. */
class ObsalioPushStyle {
    val pushStyle: Int = 0
    val contentTitle: String? = null
    val contentText: String? = null
    val bigContentTitle: String? = null
    val bigContentText: String? = null
    val subText: String? = null
    val bigPicturePath: String? = null
    val largeIconPath: String? = null
    val thumbnailPath: String? = null
    val carouselObjects: MutableList<ObsalioCarouselObject>? = null
    val sound: String? = null
    val channelId: String? = null
    val channelName: String? = null
    private val vibrate: Boolean = false
    private val lights: Boolean = false
    private val badge: Boolean = true
    val lightColor: String? = null
    val isHighPriority: Boolean = false
    val smallIconName: String? = null
    val darkSmallIconName: String? = null
    val accentColor: String? = null
    val darkAccentColor: String? = null

    fun shouldVibrate() = vibrate
    fun shouldEnableLights() = lights
    fun shouldShowBadge() = badge
}

class ObsalioCarouselObject {
    val id: String? = null
    val action: JsonObject = JsonObject()
    val picturePath: String? = null
    val contextTitle: String? = null
    val contextText: String? = null
    val buttonText: String? = null
    val buttonBackgroundColor: String? = null
}

class ObsalioInteractiveAction {
    val id: String? = null
    val action: JsonObject = JsonObject()
    val actionTitle: String? = null
    val actionIconName: String? = null
    val customJson: JsonObject? = null
}

/** A web popup waiting to be shown: its push ids, its action (a web view action) and how it may show. */
class Popup(val id: String?, val instanceId: String?, val action: JsonObject, val expirationTime: Long, private val webWidget: Boolean, val isInstantShow: Boolean) {
    constructor(action: JsonObject, isWebWidget: Boolean) : this(null, null, action, 0, isWebWidget, true)

    fun isWebWidget() = webWidget

    /** Whether it may show while no activity of the app is on screen (action field "popupOnHome"). */
    fun canPopupOnHome() = action.get("popupOnHome")?.takeUnless { it.isJsonNull }?.asBoolean ?: false
}

/** Shows a stored popup by running its action. */
class PopupListener(private val popup: Popup, private val context: android.content.Context?) {
    fun show() {
        NMSDKModule.actionManager.performAction(context ?: NMMainModule.context, popup.action, ActionManager.ActionSource.RECEIVED_POPUP)
    }
}

class InAppMessage(val action: JsonObject?, val pushId: String?, val instanceId: String?, val pushAction: JsonObject, val expirationTime: Long)

/** Shows a stored in-app message: its own action, else the push's. */
class InAppMessageListener(private val context: android.content.Context, private val inAppMessage: InAppMessage, private val pushObject: ObsalioPushObject) {
    fun show() {
        NMSDKModule.stateManager.updatePushIdAndPushInstanceId(pushObject.pushId, pushObject.pushInstanceId)
        NMSDKModule.actionManager.performAction(context, inAppMessage.action ?: inAppMessage.pushAction, ActionManager.ActionSource.RECEIVED_POPUP)
    }
}

private fun JsonObject.string(key: String) = get(key)?.takeUnless { it.isJsonNull }?.asString

/** Action types 2 and 7: a page by "url" or an app-config template by "templateId" with its "params". */
class WebViewAction(val popupAction: JsonObject) {
    val url = popupAction.string("url")
    val templateId = popupAction.string("templateId")
    val isFullScreen = popupAction.get("fullScreen")?.takeUnless { it.isJsonNull }?.asBoolean ?: false
    val params: Map<String, String>? = popupAction.getAsJsonObject("params")?.entrySet()?.associate { it.key to it.value.asString }
    val webViewCornerRadius = popupAction.string("cornerRadius")
}

class DeepLinkAction(action: JsonObject) {
    val uri: Uri = Uri.parse(action.string("uri"))
}

class SendEventAction(action: JsonObject) {
    val event = action.string("event")
}
