package com.symerex.passobank.Feature.Qr.api.model

import com.google.gson.annotations.SerializedName

/** The merchant of a QR code, and the amount the code fixes (none or "0" when the payer enters it). */
class MerchantQrCodeResponse(
    @SerializedName("CompanyName") val companyName: String?,
    @SerializedName("Amount") val amount: String?
)
