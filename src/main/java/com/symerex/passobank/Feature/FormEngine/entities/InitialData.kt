/*
 * Holds one name, code, parameter and value entry that Gson reads from the capitalized JSON keys
 * given in @SerializedName.
 */
package com.symerex.passobank.Feature.FormEngine.entities

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class InitialData(
    @SerializedName("Name") var name: String? = null,
    @SerializedName("Code") var code: String? = null,
    @SerializedName("Parameter") var parameter: String? = null,
    @SerializedName("Value") var value: String? = null
): Serializable
