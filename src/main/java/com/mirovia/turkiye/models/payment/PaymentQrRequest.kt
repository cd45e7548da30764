/*
 * Carries the fields of a QR payment request, mapped to JSON keys by Gson annotations. Every field
 * is nullable and defaults to null, so callers fill in only what a given payment needs through
 * named arguments.
 */
package com.mirovia.turkiye.models.payment

import com.google.gson.annotations.SerializedName
import java.util.HashMap

data class PaymentQrRequest(
    @SerializedName("currencyCode")
    var currencyCode: String? = null,
    @SerializedName("cvc")
    val cvv: String? = null,
    @SerializedName("accountKey")
    val accountKey: String? = null,
    @SerializedName("cardAlias")
    val cardAlias: String? = null,
    @SerializedName("amount")
    val amount: String? = null,
    @SerializedName("orderId")
    val orderId: String? = null,
    @SerializedName("requestReferenceNo")
    val requestReferenceNo: String? = null,
    @SerializedName("installmentCount")
    val installmentCount: Int? = null,
    @SerializedName("pointAmount")
    val pointAmount: String? = null,
    @SerializedName("merchantName")
    val merchantName: String? = null,
    @SerializedName("merchantCity")
    val merchantCity: String? = null,
    @SerializedName("sourceChannel")
    val sourceChannel: String? = null,
    @SerializedName("mcc")
    val mcc: Int? = null,
    @SerializedName("merchantIdQR")
    val merchantIdAccordingToQr: Int? = null,
    @SerializedName("channelCode")
    val channelCode: Int? = null,
    @SerializedName("acquirerId")
    val acquirerIcaNumber: String? = null,
    @SerializedName("merchantId")
    val merchantId: Long? = null,
    @SerializedName("userId")
    val userId: String? = null,
    @SerializedName("additionalParams")
    val additionalParams: HashMap<String, String>? = null,
)
