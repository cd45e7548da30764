package com.symerex.passobank.Feature.Qr.api.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A pre-approved (spot) credit offer. */
class CreditPreApprovedApplicationResponse(
    @SerializedName("CreditAmount") val creditAmount: String,
    @SerializedName("CampaignCode") val campaignCode: String
) : Serializable
