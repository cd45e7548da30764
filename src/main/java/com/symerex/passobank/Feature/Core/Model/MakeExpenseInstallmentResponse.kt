package com.symerex.passobank.Feature.Core.Model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** The bank's answer to an installment conversion. */
class MakeExpenseInstallmentResponse(@SerializedName("ReturnDesc") val returnDesc: String?) : Serializable
