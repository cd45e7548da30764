/*
 * What RegisteredDevicesUseCase parses its answer into; the devices list is nullable, like every
 * field inside it.
 */
package com.symerex.softotp.data.models.responses

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class RegisteredDevicesResponse(
    @SerializedName("devices")
    val devices: List<Device>?
) : Serializable {

    /**
     * One listed device; every field may be null, and status is a raw Int rather than a
     * DeviceStatus.
     */
    data class Device(
        @SerializedName("otpDeviceId")
        val otpDeviceId: String?,
        @SerializedName("deviceName")
        val deviceName: String?,
        @SerializedName("manufacturer")
        val manufacturer: String?,
        @SerializedName("osVersion")
        val osVersion: String?,
        @SerializedName("status")
        val status: Int?
    ) : Serializable
}
