/*
 * Wraps the Provisions JSON array, parsing each entry as a TransactionListResponse.
 */
package com.symerex.passobank.Feature.Core.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PendingProvisionsResponse(

	@Expose
	@SerializedName("Provisions")
	var provisions: List<TransactionListResponse>
) : Serializable
