/*
 * Gson-mapped request holding card product fields, an amount and a payment source, all as strings.
 * Unlike the other models here, it is not Serializable.
 */
package com.symerex.passobank.Feature.Core.Model

import com.google.gson.annotations.SerializedName

data class VisaRequest (
    @SerializedName("CardProductId")
    val cardProductId: String,
    @SerializedName("CardProductSystemClass")
    val cardProductSystemClass: String,
    @SerializedName("Amount")
    val amount: String,
    @SerializedName("PaymentSource")
    val paymentSource: String
)
