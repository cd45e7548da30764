package com.symerex.passobank.Feature.Core.Model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A credit card's details: its limit. */
class CreditCardInfoResponse(@SerializedName("CardLimit") val cardLimit: Double?) : Serializable
