package com.symerex.softotp.data.models.responses

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A validation waiting for this device's answer. */
data class GetValidationResponse(
    @SerializedName("requestId")
    val requestId: String?,
    @SerializedName("challenge")
    val challenge: String?
) : Serializable
