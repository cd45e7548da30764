/*
 * Carries the details of a payment order between the app and JSON through Gson, with each property
 * bound to the key named in its @SerializedName annotation, so renaming a Kotlin property does not
 * change the wire format.
 */
package com.mirovia.turkiye.models.payment

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so a key missing from the JSON leaves its
 * property null. Callers must check for null before use. Only commisionRate is numeric; the
 * amounts, counts and timeout are kept as strings.
 */
data class OrderDetails(
    @SerializedName("basketId")
    val basketId: String? = null,

    @SerializedName("bolum")
    val bolum: String? = null,

    @SerializedName("campaignType")
    val campaignType: String? = null,

    @SerializedName("cardProgramName")
    val cardProgramName: String? = null,

    @SerializedName("commisionRate")
    val commisionRate: Int? = null,

    @SerializedName("connectorName")
    val connectorName: String? = null,

    @SerializedName("discount")
    val discount: String? = null,

    @SerializedName("noncommisionedAmount")
    val noncommisionedAmount: String? = null,

    @SerializedName("paymentContent")
    val paymentContent: String? = null,

    @SerializedName("posOrderId")
    val posOrderId: String? = null,

    @SerializedName("shipping")
    val shipping: String? = null,

    @SerializedName("timeout")
    val timeout: String? = null,

    @SerializedName("transactionDescription")
    val transactionDescription: String? = null,

    @SerializedName("vendorId")
    val vendorId: String? = null,

    @SerializedName("vftAmount")
    val vftAmount: String? = null,

    @SerializedName("vftCode")
    val vftCode: String? = null,

    @SerializedName("vftInstallmentCount")
    val vftInstallmentCount: String? = null
)
