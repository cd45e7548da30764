package com.symerex.passobank.Network.Client.Models.Pojo

import com.google.gson.annotations.SerializedName

/** The user's photo stored with the federation (TFF), Base64 JPEG; empty when there is none. */
data class TffUsersPhotoResponse(
    @SerializedName("PhotoBase64Value")
    val photoBase64Value: String? = null
)
