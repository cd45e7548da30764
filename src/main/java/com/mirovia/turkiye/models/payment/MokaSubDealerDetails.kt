/*
 * Groups MokaSubDealerDetail entries with scenario and pool values.
 */
package com.mirovia.turkiye.models.payment

import com.google.gson.annotations.SerializedName

/**
 * Both values are strings here, unlike the Long and Int in each entry.
 */
data class MokaSubDealerDetails(
        @SerializedName("commissionScenario")
        val commissionScenario: String? = null,
        @SerializedName("isPoolPayment")
        val isPoolPayment: String? = null,
        @SerializedName("mokaSubDealerDetailList")
        val mokaSubDealerDetailList: List<MokaSubDealerDetail>? = null
)
