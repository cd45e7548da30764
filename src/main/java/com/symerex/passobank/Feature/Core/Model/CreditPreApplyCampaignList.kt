package com.symerex.passobank.Feature.Core.Model

/** A pre-approved credit offer, and whether taking it needs a debit account or a card upgrade. */
class CreditPreApplyCampaignList(
    val approvedAmount: String? = null,
    val installCount: String? = null,
    val installAmount: String? = null,
    val campaignCode: String? = null,
    val paymentType: String? = null,
    val maxGracePeriod: String? = null,
    val headerTitle: String? = null,
    val interestRate: String? = null,
    val checkCardResult: CheckCardResult? = null
) {
    class CheckCardResult(val isDebitOffered: Boolean? = null, val isCardUpgraded: Boolean? = null)
}
