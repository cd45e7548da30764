/*
 * Carries the recurring order to stop and why. Gson writes it with the keys below and leaves null fields out.
 */
package com.mirovia.turkiye.models.account

import com.google.gson.annotations.SerializedName

data class RecurringOrderDeleteRequest(
    @SerializedName("accountChangeEventName") val accountChangeEventName: String? = null,
    @SerializedName("accountKey") val accountKey: String? = null,
    @SerializedName("authenticationMethod") val authenticationMethod: String? = null,
    @SerializedName("cardAlias") val cardAlias: String? = null,
    @SerializedName("deviceId") val deviceId: String? = null,
    @SerializedName("merchantId") val merchantId: Long? = null,
    @SerializedName("productId") val productId: String? = null,
    @SerializedName("requestReferenceNumber") val requestReferenceNumber: String? = null,
    @SerializedName("sourceChannel") val sourceChannel: String? = null
)
