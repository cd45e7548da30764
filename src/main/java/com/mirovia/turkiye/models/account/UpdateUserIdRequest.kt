/*
 * Carries the account, its current user id and the one that replaces it. Gson writes it with the keys below and leaves null fields out.
 */
package com.mirovia.turkiye.models.account

import com.google.gson.annotations.SerializedName

data class UpdateUserIdRequest(
    @SerializedName("accountKey") val accountKey: String? = null,
    @SerializedName("merchantId") val merchantId: Long? = null,
    @SerializedName("currentUserId") val currentUserId: String? = null,
    @SerializedName("newUserId") val newUserId: String? = null,
    @SerializedName("sourceChannel") val sourceChannel: String? = null
)
