/*
 * Describes one sub-dealer's share of a payment as Gson-mapped fields, mostly amounts and rates
 * carried as strings rather than numbers.
 */
package com.mirovia.turkiye.models.payment

import com.google.gson.annotations.SerializedName

/**
 * Only commissionScenario is numeric (Long?), and isPoolPayment is a non-null Int defaulting to 0;
 * since every parameter has a default, an absent JSON key keeps these defaults.
 */
data class MokaSubDealerDetail(
        @SerializedName("amount")
        val amount: String? = null,
        @SerializedName("amountToBeCommissioned")
        val amountToBeCommissioned: String? = null,
        @SerializedName("commissionScenario")
        val commissionScenario: Long? = null,
        @SerializedName("dealerCommissionAmount")
        val dealerCommissionAmount: String? = null,
        @SerializedName("dealerCommissionFixedAmount")
        val dealerCommissionFixedAmount: String? = null,
        @SerializedName("dealerCommissionRate")
        val dealerCommissionRate: String? = null,
        @SerializedName("dealerId")
        val dealerId: String? = null,
        @SerializedName("groupRevenueAmount")
        val groupRevenueAmount: String? = null,
        @SerializedName("groupRevenueRate")
        val groupRevenueRate: String? = null,
        @SerializedName("isIncludedFixedAmount")
        val isIncludedFixedAmount: String? = null,
        @SerializedName("isPoolPayment")
        val isPoolPayment: Int = 0
)
