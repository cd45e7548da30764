/*
 * Gson model that carries the client IP and client time as nullable strings.
 */
package com.mirovia.turkiye.models.payment

import com.google.gson.annotations.SerializedName

data class OtherDetails(
    @SerializedName("clientIp")
    val clientIp: String? = null,
    @SerializedName("clientTime")
    val clientTime: String? = null
) {
    /**
     * Gives the same text as the generated data class output.
     */
    override fun toString(): String {
        return "OtherDetails(clientIp=$clientIp, clientTime=$clientTime)"
    }
}
