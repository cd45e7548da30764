/*
 * Wraps the transaction list that Gson reads from the TransactionList key of a response.
 */
package com.symerex.passobank.Feature.Core.Model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class TransactionResponse(
    @SerializedName("TransactionList")
    val transactionList: ArrayList<TransactionListResponse>
): Serializable
