/*
 * Reply to loadPicture, which Gson fills from PascalCase JSON keys. Every field is nullable, so a
 * key missing from the reply stays null.
 */
package com.symerex.passobank.Feature.Camera.api.model

import com.symerex.passobank.Feature.Core.Enums.ResponseCode
import com.google.gson.annotations.SerializedName

/**
 * Step names, form fields and the message arrive as raw strings; only mResponseCode is typed, as
 * ResponseCode.
 */
data class LoadPictureResponse(
    @SerializedName("CurrentStep")
    var mCurrentStep: String? = null,
    @SerializedName("NextStep")
    var mNextStep: String? = null,
    @SerializedName("FormFields")
    var mFormFields: String? = null,
    @SerializedName("ResponseCode")
    var mResponseCode: ResponseCode? = null,
    @SerializedName("ResponseMessage")
    var mResponseMessage: String? = null,
    @SerializedName("IsError")
    var mIsError: Boolean? = null
)
