/*
 * Location record whose JSON keys equal the property names: latitude and longitude as doubles, and
 * country, state and city as non-null strings.
 */
package com.symerex.softotp.data.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class LocationModel(
    @SerializedName("latitude")
    var latitude: Double,
    @SerializedName("longitude")
    var longitude: Double,
    @SerializedName("country")
    var country: String,
    @SerializedName("state")
    var state: String,
    @SerializedName("city")
    var city: String
) : Serializable
