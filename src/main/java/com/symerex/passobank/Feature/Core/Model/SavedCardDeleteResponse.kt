/*
 * Parses the result of deleting a saved card. Every parameter has a default, so Kotlin also
 * generates a no-argument constructor and Gson keeps those defaults for missing keys: a reply
 * without "Success" reads as false, and a missing MaskedCardNo reads as an empty string.
 */
package com.symerex.passobank.Feature.Core.Model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SavedCardDeleteResponse(
	@SerializedName("Success") val success: Boolean = false,
	@SerializedName("ResponseRefNo") val responseRefNo: Int = 0,
	@SerializedName("HostTransactionID") val hostTransactionID: String = "",
	@SerializedName("DiscardHistoryLogging") val discardHistoryLogging: Boolean = false,
	@SerializedName("ResponseDescription") val responseDescription: String = "",
	@SerializedName("MaskedCardNo") val maskedCardNo: String = "",
	@SerializedName("CardIssuer") val cardIssuer: String = "",
	@SerializedName("CardType") val cardType: String = "",
	@SerializedName("CardBrand") val cardBrand: String = ""
) : Serializable
