/*
 * Carries the account and its new phone number. Gson writes it with the keys below and leaves null fields out.
 */
package com.mirovia.turkiye.models.account

import com.google.gson.annotations.SerializedName

data class UpdateUserMsisdnRequest(
    @SerializedName("accountKey") val accountKey: String? = null,
    @SerializedName("newMsisdn") val newMsisdn: String? = null,
    @SerializedName("merchantId") val merchantId: Long? = null,
    @SerializedName("sourceChannel") val sourceChannel: String? = null
)
