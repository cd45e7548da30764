/*
 * Top-up request body carrying the card product, card details with expiry and CVV, an amount, and
 * the payment source and action type as strings.
 */
package com.symerex.passobank.Feature.Core.Model

import com.google.gson.annotations.SerializedName

data class TopupRequest(
    @SerializedName("CardProductId") var cardProductId: String,
    @SerializedName("CardProductSystemClass") var cardProductSystemClass: String,
    @SerializedName("CardLogoCode") var cardLogoCode: String,
    @SerializedName("Amount") var amount: Double,
    @SerializedName("CardNo") var cardNo: String,
    @SerializedName("ExpiryMonth") var expiryMonth: String,
    @SerializedName("ExpiryYear") var expiryYear: String,
    @SerializedName("Cvv") var cvv: String,
    @SerializedName("PaymentSource") var paymentSource: String,
    @SerializedName("ActionType") var actionType: String
    )
