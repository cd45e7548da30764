package com.symerex.passobank.Feature.Core.Model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** The cost of an installment conversion; the interest rate is a fraction (0.0199 = 1.99 %). */
class MakeExpenseInstallmentSimulateResponse(
    @SerializedName("InstallmentAmount") val installmentAmount: Double,
    @SerializedName("InstallmentFee") val installmentFee: Double,
    @SerializedName("InterestRate") val interestRate: Double,
    @SerializedName("TotalAmount") val totalAmount: Double
) : Serializable
