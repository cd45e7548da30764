package com.symerex.passobank.Feature.Core.Model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** The installment offer of one credit card transaction. */
class CampaignListModel(
    @SerializedName("TransactionID") val transactionID: String?,
    @SerializedName("MinInstallCount") val minInstallCount: Int?,
    @SerializedName("MaxInstallCount") val maxInstallCount: Int?,
    @SerializedName("InstallCode") val installCode: String
) : Serializable
