/*
 * Builds a credit calculation request body; Gson writes each property under its SerializedName
 * key, with every value sent as a string.
 */
package com.symerex.passobank.Feature.Core.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class WebCreditCalculationRequest : Serializable {
    @Expose
    @SerializedName("Amount")
    var amount: String? = null

    @Expose
    @SerializedName("InstallCount")
    var installCount: String? = null

    /**
     * Unlike the other properties, this one is never null, so Gson always writes it, even when
     * null fields are dropped.
     */
    @Expose
    @SerializedName("PaymentType")
    var paymentType: String = ""

    @Expose
    @SerializedName("CampaignCode")
    var campaignCode: String? = null

    @Expose
    @SerializedName("PaymentPeriod")
    var paymentPeriod: String? = null

    @Expose
    @SerializedName("PaymentInstallCount")
    var paymentInstallCount: String? = null

}
