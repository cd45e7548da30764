package com.symerex.passobank.Feature.Core.Model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** One installment count offered for a credit: its key and its shown value. */
class PeriodList(
    @SerializedName("Key") val key: String,
    @SerializedName("Value") val value: String
) : Serializable
