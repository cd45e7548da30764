/*
 * Mutable Gson request body whose fields can be filled after construction; JSON names come from
 * the annotations, so clientId is sent as "clientID".
 */
package com.symerex.networking.data.models.requests

import com.google.gson.annotations.SerializedName

/**
 * Both Boolean flags are non-null and go out as false unless set, while unset strings stay null.
 */
data class RegisterRequest(
    @SerializedName("clientID")
    var clientId: String? = null,

    @SerializedName("clientSecret")
    var clientSecret : String? = null,

    @SerializedName("uniqueDeviceId")
    var uniqueDeviceId : String? = null,

    @SerializedName("osVersion")
    var osVersion : String? = null,

    @SerializedName("isNotificationsEnabled")
    var isNotificationsEnabled : Boolean = false,

    @SerializedName("appVersion")
    var appVersion : String? = null,

    @SerializedName("channelID")
    var channelID : String? = null,

    @SerializedName("culture")
    var culture : String? = null,

    @SerializedName("registerKey")
    var registerKey : String? = null,

    @SerializedName("deviceToken")
    var deviceToken : String? = null,

    @SerializedName("isActive")
    var isActive : Boolean = false,
)
