/*
 * A serializable code and name pair, read by Gson from the Code and Name keys.
 */
package com.symerex.passobank.Feature.FormEngine.entities

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AdditionalInfo(
    @SerializedName("Code") var code: String? = null,
    @SerializedName("Name") var name: String? = null
) : Serializable
