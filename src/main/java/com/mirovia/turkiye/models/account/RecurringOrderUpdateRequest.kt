/*
 * Carries new values for an existing recurring order. Gson writes it with the keys below and leaves null fields out.
 */
package com.mirovia.turkiye.models.account

import com.google.gson.annotations.SerializedName

data class RecurringOrderUpdateRequest(
    @SerializedName("accountKey") val accountKey: String? = null,
    @SerializedName("amountLimit") val amountLimit: String? = null,
    @SerializedName("cardAlias") val cardAlias: String? = null,
    @SerializedName("expireDate") val expireDate: String? = null,
    @SerializedName("merchantId") val merchantId: Long? = null,
    @SerializedName("productId") val productId: String? = null,
    @SerializedName("requestReferenceNumber") val requestReferenceNumber: String? = null,
    @SerializedName("sourceChannel") val sourceChannel: String? = null
)
