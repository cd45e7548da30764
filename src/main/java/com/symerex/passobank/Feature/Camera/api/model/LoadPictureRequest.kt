/*
 * Body sent by loadPicture. Gson writes each property under its @SerializedName key, and every
 * field defaults to null.
 */
package com.symerex.passobank.Feature.Camera.api.model

import com.google.gson.annotations.SerializedName

data class LoadPictureRequest(
    @SerializedName("memberId")
    var mMemberId: String? = null,
    @SerializedName("applicationNo")
    var mApplicationNo: String? = null,
    @SerializedName("data")
    var mData: String? = null
)
