package com.symerex.passobank.Feature.FormEngine.entities

/** A saved address of the applicant (type E home, I work, D other, GN delivery point). */
class FormAddress(
    var addressNo: String? = null,
    var addressType: String? = null,
    var addressName: String? = null,
    var cityCode: String? = null,
    var cityName: String? = null,
    var townCode: String? = null,
    var townName: String? = null,
    var address: String? = null,
    var isDefault: Boolean = false
)
