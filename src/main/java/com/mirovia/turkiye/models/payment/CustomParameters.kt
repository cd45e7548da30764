/*
 * Groups optional extra payment parameters as strings under their own JSON keys; with Gson's
 * default settings, null ones are omitted from output.
 */
package com.mirovia.turkiye.models.payment

import com.google.gson.annotations.SerializedName

data class CustomParameters(
    @SerializedName("eMoneyTopUp")
    val eMoneyTopUp: String? = null,
    @SerializedName("topUpMenu")
    val topUpMenu: String? = null,
    @SerializedName("encodedValue")
    val encodedValue: String? = null,
    @SerializedName("paymentGatewayIcaNumber")
    val paymentGatewayIcaNumber: String? = null,
    @SerializedName("generateOrderId")
    val generateOrderId: String? = null
)
