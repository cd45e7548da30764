package com.symerex.passobank.Feature.FormEngine.entities

import java.io.Serializable

/**
 * Every property defaults to null, so an empty instance is valid.
 */
data class InitialData(
    var Name: String? = null,
    var Code: String? = null,
    var Parameter: String? = null,
    var Value: String? = null
): Serializable
