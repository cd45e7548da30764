/*
 * Gson fills the two lists reflectively from the campaign-limits reply. Every limit and code
 * arrives as a String, so readers must parse them and handle null or empty values.
 */
package com.symerex.passobank.Feature.Core.Model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** The web-credit campaigns' amount and installment limits, and their payment types. */
class CreditCampaignIntervalListResponse : Serializable {
    /**
     * The lists are var with null defaults, so an absent key leaves null rather than an empty
     * list.
     */
    @SerializedName("CreditCampaignIntervalList")
    var creditCampaignIntervalList: List<CreditCampaignInterval>? = null

    @SerializedName("CreditCampaignPaymentTypeList")
    var creditCampaignPaymentTypeList: List<CreditCampaignPaymentType>? = null

    class CreditCampaignInterval(
        @SerializedName("CampaignCode") val campaignCode: String? = null,
        @SerializedName("MinAmount") val minAmount: String? = null,
        @SerializedName("MaxAmount") val maxAmount: String? = null,
        @SerializedName("MinInstallCount") val minInstallCount: String? = null,
        @SerializedName("MaxInstallCount") val maxInstallCount: String? = null
    ) : Serializable

    /**
     * A payment type code with its longest grace period.
     */
    class CreditCampaignPaymentType(
        @SerializedName("PaymentTypeCode") val paymentTypeCode: String? = null,
        @SerializedName("MaxGracePeriod") val maxGracePeriod: String? = null
    ) : Serializable
}
