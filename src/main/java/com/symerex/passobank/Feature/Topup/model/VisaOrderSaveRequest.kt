package com.symerex.passobank.Feature.Topup.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** Gives a card an automatic Visa order paid from a saved card (its payment transaction id). */
class VisaOrderSaveRequest : Serializable {
    @SerializedName("CardNo")
    var cardNo: String? = null

    @SerializedName("PaymentCardId")
    var paymentCardId: String? = null
}
