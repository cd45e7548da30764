/*
 * Carries a merchant id and an optional token under fixed Gson JSON keys.
 */
package com.mirovia.turkiye.models.validateflow

import com.google.gson.annotations.SerializedName

data class ResendOtpRequest(
    @SerializedName("merchantId")
    val merchantId: Long?,
    @SerializedName("token")
    val userToken: String? = null,
)
