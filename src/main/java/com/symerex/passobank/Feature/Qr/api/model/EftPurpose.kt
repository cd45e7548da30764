package com.symerex.passobank.Feature.Qr.api.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A purpose a payment can be sent with. */
class EftPurpose(
    @SerializedName("PurposeName") val purposeName: String,
    @SerializedName("PurposeValue") val purposeValue: String
) : Serializable
