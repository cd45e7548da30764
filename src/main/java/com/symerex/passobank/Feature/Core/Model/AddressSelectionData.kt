package com.symerex.passobank.Feature.Core.Model

import com.symerex.passobank.Feature.FormEngine.entities.FormAddress

/** The address step's data: the applicant's nationality and saved addresses. */
class AddressSelectionData(
    val nationalityCode: String? = null,
    val addressList: List<FormAddress>? = null
)
