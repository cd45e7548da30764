package com.symerex.softotp.data.models.responses

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** [status] is 0 while the validation waits, else the ValidationStatus value it was answered with. */
data class CheckStatusResponse(
    @SerializedName("requestId")
    val requestId: String?,
    @SerializedName("status")
    val status: Int?
) : Serializable
