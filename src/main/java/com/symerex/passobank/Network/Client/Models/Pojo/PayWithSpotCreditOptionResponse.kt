package com.symerex.passobank.Network.Client.Models.Pojo

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** Result "E" offers the spot credit, with its text. */
class PayWithSpotCreditOptionResponse(
    @SerializedName("Result") val result: String?,
    @SerializedName("TextMessage") val textMessage: String?
) : Serializable
