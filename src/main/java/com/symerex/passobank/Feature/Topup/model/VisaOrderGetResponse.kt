package com.symerex.passobank.Feature.Topup.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** Whether the card has an automatic Visa order. */
class VisaOrderGetResponse(@SerializedName("IsVisaOrderExist") val isVisaOrderExist: Boolean) : Serializable
