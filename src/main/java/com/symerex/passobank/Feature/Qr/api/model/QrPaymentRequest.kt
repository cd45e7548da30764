package com.symerex.passobank.Feature.Qr.api.model

import com.google.gson.annotations.SerializedName

/** Pays a QR code's merchant from a card, with the EFT purpose as payment type. */
class QrPaymentRequest(
    @SerializedName("CardNo") val cardNo: String,
    @SerializedName("QrCode") val qrString: String,
    @SerializedName("Description") val description: String,
    @SerializedName("Amount") val amount: String,
    @SerializedName("PaymentType") val paymentType: String
)
