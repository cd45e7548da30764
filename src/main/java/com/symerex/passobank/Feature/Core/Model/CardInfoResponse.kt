package com.symerex.passobank.Feature.Core.Model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** The details of one card, each a labelled value shown in the given order. */
class CardInfoResponse(@SerializedName("DetailItems") val detailItems: List<Item>?) : Serializable {
    class Item(
        @SerializedName("Order") val order: Int,
        @SerializedName("DisplayText") val displayText: String?,
        @SerializedName("Value") val value: String?
    ) : Serializable
}
