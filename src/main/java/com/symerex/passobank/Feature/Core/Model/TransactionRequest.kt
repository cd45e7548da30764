/*
 * Carries a card number plus start and end dates, all as plain strings, under the Gson key names
 * shown.
 */
package com.symerex.passobank.Feature.Core.Model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class TransactionRequest(
        @SerializedName("CardNo")
        var cardNo: String,
        @SerializedName("StartDate")
        var startDate: String,
        @SerializedName("EndDate")
        var endDate: String
): Serializable
