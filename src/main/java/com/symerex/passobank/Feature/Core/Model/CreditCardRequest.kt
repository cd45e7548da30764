package com.symerex.passobank.Feature.Core.Model

import com.google.gson.annotations.SerializedName

/** Names the credit card a credit-card service is asked about. */
class CreditCardRequest(@SerializedName("CardNo") val cardNo: String)
