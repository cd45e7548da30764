/*
 * Wraps the PeriodList JSON array; the field stays null when that key is absent.
 */
package com.symerex.passobank.Feature.Core.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PeriodListResponse {

	@Expose
	@SerializedName("PeriodList")
	var periodList: List<PeriodList>? = null
}
