/*
 * Device description that Gson writes under the keys shown, as the deviceInfo of a
 * StartActivationUseCase request; osName goes out as its enum constant name, ANDROID.
 */
package com.symerex.softotp.data.models

import com.google.gson.annotations.SerializedName
import com.symerex.softotp.data.enums.DeviceOsName
import java.io.Serializable

data class DeviceInfo(
    @SerializedName("osName")
    var osName: DeviceOsName,
    @SerializedName("osVersion")
    var osVersion: String,
    @SerializedName("deviceName")
    var deviceName: String,
    @SerializedName("manufacturer")
    var manufacturer: String,
    @SerializedName("deviceToken")
    var deviceToken: String
) : Serializable
