/*
 * Carries the account to link to the merchant. Gson writes it with the keys below and leaves null fields out.
 */
package com.mirovia.turkiye.models.account

import com.google.gson.annotations.SerializedName

data class LinkToMerchantRequest(
    @SerializedName("accountKey") val accountKey: String? = null,
    @SerializedName("merchantId") val merchantId: Long? = null,
    @SerializedName("sourceChannel") val sourceChannel: String? = null
)
