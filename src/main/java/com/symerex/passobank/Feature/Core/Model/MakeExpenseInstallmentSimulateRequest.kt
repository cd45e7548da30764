package com.symerex.passobank.Feature.Core.Model

import com.google.gson.annotations.SerializedName

/** Asks what converting a transaction into installments would cost. */
class MakeExpenseInstallmentSimulateRequest(
    @SerializedName("CreditCardNo") val creditCardNo: String,
    @SerializedName("InstallmentCount") val installmentCount: String,
    @SerializedName("TotalAmount") val totalAmount: String,
    @SerializedName("TransactionID") val transactionID: String
)
