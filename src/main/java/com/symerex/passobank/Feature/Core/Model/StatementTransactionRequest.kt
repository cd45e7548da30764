/*
 * Gson-exposed request body that pairs a card number with a statement date and currency; every
 * field is nullable and defaults to null.
 */
package com.symerex.passobank.Feature.Core.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class StatementTransactionRequest (
    @Expose @SerializedName("CardNo") var cardNo: String? = null,
    @Expose @SerializedName("StatementDate") var statementDate: String? = null,
    @Expose @SerializedName("CurrencyCode") var currencyCode: String? = null

) : Serializable
