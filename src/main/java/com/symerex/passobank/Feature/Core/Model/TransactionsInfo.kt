/*
 * Wraps a mutable transaction list stored under the Transactions key, reusing the same item type.
 */
package com.symerex.passobank.Feature.Core.Model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class TransactionsInfo(
        @SerializedName("Transactions")
        var transactionList : ArrayList<TransactionListResponse>) :
        Serializable
