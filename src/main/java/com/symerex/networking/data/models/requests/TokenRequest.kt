/*
 * Mutable Gson body pairing a register key with client credentials; the grantType property is sent
 * under the mixed-case key "grant_Type".
 */
package com.symerex.networking.data.models.requests

import com.google.gson.annotations.SerializedName

data class TokenRequest(
    @SerializedName("registerKey")
    var registerKey : String? = null,
    @SerializedName("clientID")
    var clientId : String? = null,
    @SerializedName("clientSecret")
    var clientSecret : String? = null,
    @SerializedName("grant_Type")
    var grantType : String? = null,
)
