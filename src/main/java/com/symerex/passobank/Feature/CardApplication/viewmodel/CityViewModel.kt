/*
 * Loads three lookup lists for the card application through one CityApi service: cities, the towns
 * of a given city, and delivery points. Each public method first calls setLoadingState and then
 * enqueues its request. The callback reports the result through the base view model's
 * setSuccessState with the received data, or through setErrorState.
 */
package com.symerex.passobank.Feature.CardApplication.viewmodel

import com.symerex.passobank.Feature.CardApplication.api.CityApi
import com.symerex.passobank.Feature.Core.Base.BaseViewModel
import com.symerex.passobank.Feature.Core.Model.DeliveryPoint
import com.symerex.passobank.Feature.FormEngine.entities.AdditionalInfo
import com.symerex.passobank.Feature.FormEngine.entities.TownListResponse
import com.symerex.passobank.Network.Client.ApiClient
import com.symerex.passobank.Network.Client.Interfaces.ApiCallBack
import com.symerex.passobank.Network.Client.Models.Errors.ApiError

class CityViewModel : BaseViewModel() {
    /**
     * The service is created once per view model instance, and all three requests share it.
     */
    private val service = ApiClient.getInstance().createService(CityApi::class.java)

    fun getCities() {
        setLoadingState()
        service.getCities().enqueue(object : ApiCallBack<List<AdditionalInfo>>() {
            override fun onSuccess(data: List<AdditionalInfo>?) {
                // A null body counts as a failure, and setErrorState is then called without an
                // ApiError, unlike in onError.
                if(data == null)
                    setErrorState()
                else {
                    setSuccessState(data)
                }
            }

            override fun onError(error: ApiError) {
                setErrorState(error)

            }

        })
    }

    fun getTowns(cityCode: String) {
        setLoadingState()
        // The request body is a map with one entry; for cityCode "34" it holds CityID mapped to
        // "34".
        val map = HashMap<String, String>().apply {
            put("CityID",cityCode)
        }
        service.getTowns(map).enqueue(object : ApiCallBack<TownListResponse>() {
            override fun onSuccess(data: TownListResponse?) {

                if(data == null)
                    setErrorState()
                else {
                    setSuccessState(data)
                }
            }

            override fun onError(error: ApiError) {
                setErrorState(error)

            }

        })
    }

    fun getStadiums() {
        setLoadingState()
        service.getDeliveryPoints().enqueue(object : ApiCallBack<List<DeliveryPoint>>() {
            override fun onSuccess(data: List<DeliveryPoint>?) {

                if(data == null)
                    setErrorState()
                else {
                    setSuccessState(data)
                }
            }

            override fun onError(error: ApiError) {
                setErrorState(error)
            }
        })
    }
}
