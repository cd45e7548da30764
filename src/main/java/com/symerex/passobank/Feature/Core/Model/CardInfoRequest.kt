package com.symerex.passobank.Feature.Core.Model

import com.google.gson.annotations.SerializedName

/** Asks the details of one card. */
class CardInfoRequest(
    @SerializedName("CardNo") val cardNo: String,
    @SerializedName("ProductDci") val productDci: String
)
