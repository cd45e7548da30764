/*
 * Carries the token of a verified card registration and the alias the card is saved under. Gson writes it with the keys below and leaves null fields out.
 */
package com.mirovia.turkiye.models.account

import com.google.gson.annotations.SerializedName

data class CompleteRegistrationRequest(
    @SerializedName("merchantId") val merchantId: Long? = null,
    @SerializedName("accountKey") val accountKey: String? = null,
    @SerializedName("accountAlias") val accountAlias: String? = null,
    @SerializedName("sourceChannel") val sourceChannel: String? = null,
    @SerializedName("isMsisdnValidatedByMerchant") val isMsisdnValidatedByMerchant: Boolean? = null,
    @SerializedName("token") val token: String? = null
)
