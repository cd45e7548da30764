/*
 * Answer of StartActivationUseCase; otpDeviceId is declared non-null, while privateKey is
 * nullable.
 */
package com.symerex.softotp.data.models.responses

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class StartActivationResponse(
    @SerializedName("otpDeviceId")
    val otpDeviceId: String,
    @SerializedName("privateKey")
    val privateKey: String?
) : Serializable
