/*
 * A reward used in a payment: its name and value. Gson writes it with the keys below and leaves null fields out.
 */
package com.mirovia.turkiye.models.payment

import com.google.gson.annotations.SerializedName

data class Reward(
    @SerializedName("rewardName") val rewardName: String? = null,
    @SerializedName("rewardValue") val rewardValue: String? = null
)
