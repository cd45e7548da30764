package com.symerex.passobank.Feature.Topup.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** Asks whether a card has an automatic Visa (validity extension) order. */
class VisaOrderGetRequest : Serializable {
    @SerializedName("CardNo")
    var cardNo: String? = null
}
