/*
 * Carries the account and the user id to add to it. Gson writes it with the keys below and leaves null fields out.
 */
package com.mirovia.turkiye.models.account

import com.google.gson.annotations.SerializedName

data class AddUserIdRequest(
    @SerializedName("accountKey") val accountKey: String? = null,
    @SerializedName("merchantId") val merchantId: Long? = null,
    @SerializedName("currentUserId") val currentUserId: String? = null,
    @SerializedName("newUserId") val newUserId: String? = null,
    @SerializedName("sourceChannel") val sourceChannel: String? = null
)
