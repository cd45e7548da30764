/*
 * Maps a trigger JSON response through Gson and keeps one shared instance, both in memory and in
 * shared preferences under a single key. saveTrigger writes the object to preferences and makes it
 * the memory copy. getInstance reads preferences only while the memory copy is null. deleteTrigger
 * clears both copies, so the next getInstance reloads from the cleared store.
 */
package co.lanralia.feedback.data.model

import co.lanralia.feedback.data.manager.LanraliaSharedPrefManager
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Trigger {

  @SerializedName("flow_id")
  @Expose
  var flowId: String? = null
  @SerializedName("display_rate")
  @Expose
  var displayRate: Int? = null
  @SerializedName("payload")
  @Expose
  var payload: String? = null
  @SerializedName("customer_id")
  @Expose
  var customerId: String? = null
  @SerializedName("hide_widget")
  @Expose
  var hideWidget = false
  @SerializedName("hide_widget_type")
  @Expose
  var hideWidgetType: List<String>? = null

  fun saveTrigger() {
    LanraliaSharedPrefManager.instance?.writeObject<Any>("LANRALIA_TRIGGER_CACHE", this)
    trigger = this
  }

  companion object {
    private var trigger: Trigger? = null

    /**
     * Lazy load: if nothing is stored the result stays null, and preferences are read again on the
     * next call.
     */
    fun getInstance(): Trigger? {
      if (trigger == null) trigger = loadTrigger()
      return trigger
    }

    private fun loadTrigger(): Trigger? {
      LanraliaSharedPrefManager.instance?.let {
        return it.readObject("LANRALIA_TRIGGER_CACHE", Trigger::class.java)
      } ?: return null
    }

    fun deleteTrigger() {
      LanraliaSharedPrefManager.instance?.remove("LANRALIA_TRIGGER_CACHE")
      trigger = null
    }
  }
}
