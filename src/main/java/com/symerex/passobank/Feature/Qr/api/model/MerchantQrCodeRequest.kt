package com.symerex.passobank.Feature.Qr.api.model

import com.google.gson.annotations.SerializedName

/** Asks for the merchant behind a scanned QR string. */
class MerchantQrCodeRequest(@SerializedName("QrCode") val qr: String)
