/*
 * Carries the account and the alias of the card to remove. Gson writes it with the keys below and leaves null fields out.
 */
package com.mirovia.turkiye.models.account

import com.google.gson.annotations.SerializedName

data class RemoveCardRequest(
    @SerializedName("merchantId") val merchantId: Long? = null,
    @SerializedName("accountKey") val accountKey: String? = null,
    @SerializedName("cardAlias") val cardAlias: String? = null,
    @SerializedName("sourceChannel") val sourceChannel: String? = null
)
