/*
 * Holds a delivery recipient's address and contact fields as a Gson-mapped value object, with each
 * JSON key matching its property name.
 */
package com.mirovia.turkiye.models.payment

import com.google.gson.annotations.SerializedName

/**
 * Every field is a nullable String that defaults to null, so Kotlin generates a no-argument
 * constructor and Gson leaves any missing JSON key null.
 */
data class DeliveryDetails(
        @SerializedName("deliveryAddress")
        val deliveryAddress: String? = null,
        @SerializedName("deliveryAddress2")
        val deliveryAddress2: String? = null,
        @SerializedName("deliveryCity")
        val deliveryCity: String? = null,
        @SerializedName("deliveryCompany")
        val deliveryCompany: String? = null,
        @SerializedName("deliveryCountryCode")
        val deliveryCountryCode: String? = null,
        @SerializedName("deliveryEmail")
        val deliveryEmail: String? = null,
        @SerializedName("deliveryFirstName")
        val deliveryFirstName: String? = null,
        @SerializedName("deliveryLastName")
        val deliveryLastName: String? = null,
        @SerializedName("deliveryPhone")
        val deliveryPhone: String? = null,
        @SerializedName("deliveryState")
        val deliveryState: String? = null,
        @SerializedName("deliveryZipCode")
        val deliveryZipCode: String? = null
)
