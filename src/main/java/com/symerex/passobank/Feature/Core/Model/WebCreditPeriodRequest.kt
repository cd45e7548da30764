/*
 * Request body carrying only an optional CampaignCode, which Gson omits when null.
 */
package com.symerex.passobank.Feature.Core.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class WebCreditPeriodRequest {
    @Expose
    @SerializedName("CampaignCode")
    var campaignCode: String? = null
}
