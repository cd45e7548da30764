/*
 * Holds otpCode and token under fixed Gson keys, each defaulting to null.
 */
package com.mirovia.turkiye.models.validateflow

import com.google.gson.annotations.SerializedName

data class VerifyRequest(
    @SerializedName("otpCode")
    val otpCode: String? = null,
    @SerializedName("token")
    val userToken: String? = null
)
