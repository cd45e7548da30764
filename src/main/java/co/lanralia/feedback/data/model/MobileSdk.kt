/*
 * The SDK detail of one code: its channel, display rate and display-once rule. Kept like Trigger:
 * saveSdkDetail writes it to preferences and memory, getInstance reads preferences while memory is
 * empty, deleteSdkDetail clears both.
 */
package co.lanralia.feedback.data.model

import co.lanralia.feedback.data.manager.LanraliaSharedPrefManager
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MobileSdk {

  @SerializedName("code")
  @Expose
  var code: String? = null
  @SerializedName("display_rate")
  @Expose
  var displayRate: Int? = null
  @SerializedName("display_once")
  @Expose
  var displayOnce: Boolean? = null
  /** Hours. */
  @SerializedName("display_once_delay_period")
  @Expose
  var displayOnceDelayPeriod: Long? = null
  @SerializedName("mobile_channel")
  @Expose
  private var mobileChannel: MobileChannel? = null

  fun getMobileChannel(): MobileChannel? = mobileChannel

  fun saveSdkDetail() {
    LanraliaSharedPrefManager.instance?.writeObject<Any>(KEY, this)
    mobileSdk = this
  }

  class MobileChannel {
    /** "passive" keeps the survey from being triggered. */
    @SerializedName("status")
    @Expose
    var status: String? = null
  }

  companion object {
    private const val KEY = "LANRALIA_SDK_DETAIL_CACHE"
    private var mobileSdk: MobileSdk? = null

    fun getInstance(): MobileSdk? {
      if (mobileSdk == null) mobileSdk = LanraliaSharedPrefManager.instance?.readObject(KEY, MobileSdk::class.java)
      return mobileSdk
    }

    fun deleteSdkDetail() {
      LanraliaSharedPrefManager.instance?.remove(KEY)
      mobileSdk = null
    }
  }
}
