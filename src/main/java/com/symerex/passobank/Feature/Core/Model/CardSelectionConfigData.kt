package com.symerex.passobank.Feature.Core.Model

import com.symerex.passobank.Feature.FormEngine.entities.AdditionalInfo

/** The card type step's data: its texts, the teams, the products and the applicant's choice so far. */
class CardSelectionConfigData(
    val titleText: String? = null,
    val infoTitle: String? = null,
    val infoText: String? = null,
    val team: String? = null,
    val cardType: String? = null,
    val productCode: String? = null,
    val ageUnder18: Boolean? = null,
    val information: List<InformationListResponse>? = null,
    val teamList: List<AdditionalInfo>? = null,
    val productList: List<ApplicationProduct>? = null
) {
    fun isUnder18(): Boolean? = ageUnder18
}
