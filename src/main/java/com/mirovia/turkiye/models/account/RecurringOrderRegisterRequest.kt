/*
 * Carries a new recurring order: the card, the product, its amount limit and end date. Gson writes it with the keys below and leaves null fields out.
 */
package com.mirovia.turkiye.models.account

import com.google.gson.annotations.SerializedName

data class RecurringOrderRegisterRequest(
    @SerializedName("accountKey") val accountKey: String? = null,
    @SerializedName("cardAlias") val cardAlias: String? = null,
    @SerializedName("merchantId") val merchantId: Long? = null,
    @SerializedName("productId") val productId: String? = null,
    @SerializedName("amountLimit") val amountLimit: String? = null,
    @SerializedName("expireDate") val expireDate: String? = null,
    @SerializedName("sourceChannel") val sourceChannel: String? = null,
    @SerializedName("deviceID") val deviceID: String? = null,
    @SerializedName("authenticationMethod") val authenticationMethod: String? = null,
    @SerializedName("requestReferenceNumber") val requestReferenceNumber: String? = null
)
