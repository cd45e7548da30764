/*
 * Builds the ApiService on the manager's apiUrl (stored without its trailing slash, so one is added
 * for Retrofit) and keeps it until the url changes. With no manager or no apiUrl there is no service.
 */
package co.lanralia.feedback.data.network

import co.lanralia.feedback.managers.LanraliaSDK
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class LanraliaRetrofitManager private constructor() {
  private var baseUrl: String? = null
  private var service: ApiService? = null

  fun ensureService(): ApiService? {
    val apiUrl = LanraliaSDK.manager?.apiUrl.orEmpty()
    if (apiUrl.isEmpty()) return null
    if (service == null || baseUrl != apiUrl) {
      baseUrl = apiUrl
      service = try {
        Retrofit.Builder()
          .baseUrl("$apiUrl/")
          .addConverterFactory(GsonConverterFactory.create())
          .build()
          .create(ApiService::class.java)
      } catch (e: IllegalArgumentException) {
        null
      }
    }
    return service
  }

  companion object {
    private val retrofitManager = LanraliaRetrofitManager()

    fun getInstance(): LanraliaRetrofitManager = retrofitManager
  }
}
