package com.symerex.passobank.Feature.Qr.api.model

import com.google.gson.annotations.SerializedName

/** The user's favourite QR codes. */
class QrCodeList(@SerializedName("List") val list: List<QrCode>?)
