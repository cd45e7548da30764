/*
 * Describes the buyer as a flat Gson-mapped value; since every parameter has a default, absent
 * JSON keys stay null.
 */
package com.mirovia.turkiye.models.payment

import com.google.gson.annotations.SerializedName

data class BuyerDetails(
    @SerializedName("buyerId")
    val buyerId: String? = null,
    @SerializedName("email")
    val email: String? = null,
    @SerializedName("identityNumber")
    val identityNumber: String? = null,
    @SerializedName("ip")
    val ip: String? = null,
    @SerializedName("lastLoginDate")
    val lastLoginDate: String? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("phone")
    val phone: String? = null,
    @SerializedName("registrationDate")
    val registrationDate: String? = null
)
