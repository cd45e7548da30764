package com.symerex.passobank.Network.Client.Models.Pojo

import com.google.gson.annotations.SerializedName

/** Asks whether an amount may be paid with a spot credit. */
class PayWithSpotCreditOptionRequest(
    @SerializedName("CardNo") val cardNo: String,
    @SerializedName("Amount") val amount: String
)
