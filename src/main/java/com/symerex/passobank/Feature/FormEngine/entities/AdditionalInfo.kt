package com.symerex.passobank.Feature.FormEngine.entities

import java.io.Serializable

/**
 * A Serializable code and name pair.
 */
data class AdditionalInfo(
    var Code: String? = null,
    var Name: String? = null
) : Serializable
