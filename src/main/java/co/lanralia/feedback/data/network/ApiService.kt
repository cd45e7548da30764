/*
 * Declares the Retrofit requests for tracking events, fetching triggers and fetching SDK details.
 * The two POST requests send their map as a JSON body. Each method returns an unexecuted Call for
 * the caller to run.
 */
package co.lanralia.feedback.data.network

import co.lanralia.feedback.data.model.Event
import co.lanralia.feedback.data.model.MobileSdk
import co.lanralia.feedback.data.model.Trigger
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface ApiService {

  @Headers("Content-Type: application/json")
  @POST
  fun getTrack(@Url fullUrl: String, @Body data: HashMap<String, Any>): Call<Event>

  @Headers("Content-Type: application/json")
  @POST("/public/v1/mobile_sdks/code/trigger")
  fun getTrigger(@Body data: HashMap<String, Any?>): Call<Trigger>

  /**
   * Each map entry is sent as a URL query parameter.
   */
  @Headers("Content-Type: application/json")
  @GET("/public/v1/mobile_sdks/code/detail")
  fun getSdkDetail(@QueryMap data: Map<String, String>): Call<MobileSdk>
}
