package com.symerex.passobank.Feature.Core.Model

import com.google.gson.annotations.SerializedName

/** Converts a credit card transaction into installments. */
class MakeExpenseInstallmentRequest(
    @SerializedName("CardNo") val cardNo: String,
    @SerializedName("InstallCode") val installCode: String,
    @SerializedName("InstallmentCount") val installmentCount: String,
    @SerializedName("ProvisionCode") val provisionCode: String,
    @SerializedName("TransactionID") val transactionID: String
)
