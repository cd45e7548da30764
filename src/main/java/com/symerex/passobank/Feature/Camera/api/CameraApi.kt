/*
 * Retrofit POST endpoints for uploading a picture and fetching the user's stored photo. Each
 * method returns an unexecuted Call, which the caller must execute or enqueue before anything is
 * sent.
 */
package com.symerex.passobank.Feature.Camera.api

import com.symerex.passobank.Feature.Camera.api.model.LoadPictureRequest
import com.symerex.passobank.Feature.Camera.api.model.LoadPictureResponse
import com.symerex.passobank.Network.Client.Models.Pojo.TffUsersPhotoResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface CameraApi {
    /**
     * Retrofit serializes the request object into the JSON body.
     */
    @POST("Application/LoadPicture")
    fun loadPicture(@Body pojo: LoadPictureRequest): Call<LoadPictureResponse>

    /** The photo the user already has with the federation (PassoBank.getTffUsersPhoto). */
    @POST("PassoligApplication/GetTffUsersPhoto")
    fun getTffUsersPhoto(): Call<TffUsersPhotoResponse>

}
