/*
 * Models the events sent to the push API as a name and an insertion-ordered attribute map; each
 * subclass fixes its name and fills its attributes from ids that may be null.
 */
package com.obsalio

/** An event sent to the push API: a name and its attributes (the host sends its own through Obsalio.sendEvent). */
open class ObsalioEvent @JvmOverloads constructor(val name: String, attributes: Map<String, Any?> = emptyMap()) {
    /**
     * A copy, so later changes leave the caller's map untouched.
     */
    val attributes: MutableMap<String, Any?> = LinkedHashMap(attributes)
}

class ObsalioLogEvent(type: String, message: String?) : ObsalioEvent("log", mapOf("type" to type, "message" to message))

/**
 * A null event name falls back to "webViewAction".
 */
class EventWebViewAction(event: String?, pushInstanceId: String?) : ObsalioEvent(event ?: "webViewAction", mapOf("pushInstanceId" to pushInstanceId))

class EventPopupShown(pushId: String?, pushInstanceId: String?) : ObsalioEvent("popupShown", mapOf("pushId" to pushId, "pushInstanceId" to pushInstanceId))

/**
 * Java callers may leave out actionId, which then goes in as a null attribute.
 */
class EventPushOpen @JvmOverloads constructor(pushId: String?, pushInstanceId: String?, actionId: String? = null) :
    ObsalioEvent("pushOpen", mapOf("pushId" to pushId, "pushInstanceId" to pushInstanceId, "actionId" to actionId))

class EventPushDismiss(pushId: String?, pushInstanceId: String?) : ObsalioEvent("pushDismiss", mapOf("pushId" to pushId, "pushInstanceId" to pushInstanceId))

class EventPushReceive(pushId: String?, pushInstanceId: String?) : ObsalioEvent("pushReceive", mapOf("pushId" to pushId, "pushInstanceId" to pushInstanceId))
