/*
 * Request body with one optional "version" field, null when not given.
 */
package com.symerex.networking.data.models.requests

import com.google.gson.annotations.SerializedName

data class ConfigurationRequest(
    @SerializedName("version")
    val version:String? = null
)
