/*
 * Retrofit endpoints for delivery points, the city list and the town list. Each returns a Call
 * that the caller executes or enqueues.
 */
package com.symerex.passobank.Feature.CardApplication.api

import com.symerex.passobank.Feature.Core.Model.DeliveryPoint
import com.symerex.passobank.Feature.FormEngine.entities.AdditionalInfo
import com.symerex.passobank.Feature.FormEngine.entities.TownListResponse

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface CityApi {

    @POST("PassoligApplication/GetDeliveryPoints")
    fun getDeliveryPoints(): Call<List<DeliveryPoint>>

    @POST("Address/GetCities")
    fun getCities(): Call<List<AdditionalInfo>>


    /**
     * The string map is serialized as the JSON object body, with one property per entry.
     */
    @POST("Address/GetTowns")
    fun getTowns(@Body parameters : Map<String, String>): Call<TownListResponse>
}
