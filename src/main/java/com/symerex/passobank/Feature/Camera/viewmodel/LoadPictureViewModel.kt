/*
 * Sends a load-picture request through the camera API and reports the result through the base view
 * model's states: loading is set first, then the enqueued callback sets either success or error.
 */
package com.symerex.passobank.Feature.Camera.viewmodel

import com.symerex.passobank.Feature.Camera.api.CameraApi
import com.symerex.passobank.Feature.Camera.api.model.LoadPictureRequest
import com.symerex.passobank.Feature.Camera.api.model.LoadPictureResponse
import com.symerex.passobank.Feature.Core.Base.BaseViewModel
import com.symerex.passobank.Network.Client.ApiClient
import com.symerex.passobank.Network.Client.Interfaces.ApiCallBack
import com.symerex.passobank.Network.Client.Models.Errors.ApiError

class LoadPictureViewModel : BaseViewModel() {

    /**
     * The Retrofit service is built once per view model instance and reused by every loadPicture
     * call.
     */
    private var service = ApiClient.getInstance().createService(CameraApi::class.java)

    fun loadPicture(request: LoadPictureRequest) {
        setLoadingState()
        service.loadPicture(request)
            .enqueue(object : ApiCallBack<LoadPictureResponse>() {
                override fun onSuccess(data: LoadPictureResponse?) {
                    // A successful response with an empty body is reported as an error with no
                    // ApiError attached.
                    if (data == null)
                        setErrorState()
                    else
                        setSuccessState(data)
                }

                override fun onError(error: ApiError) {
                    setErrorState(error)
                }
            })
    }
}
