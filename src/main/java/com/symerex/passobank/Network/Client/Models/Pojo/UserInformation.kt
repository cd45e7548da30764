/*
 * Gson SerializedName mappings turn PascalCase user-profile keys into camelCase properties of a
 * Serializable record.
 */
package com.symerex.passobank.Network.Client.Models.Pojo

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Unlike the string identifiers, vpUserId is numeric, so its JSON value must parse as an Int.
 */
data class UserInformation(
    @SerializedName("ContactNationality")
    val contactNationality: String,
    @SerializedName("ContactReference")
    val contactReference: String,
    @SerializedName("CustomerId")
    val customerId: String,
    @SerializedName("MarketingTermsAlreadyAccepted")
    val marketingTermsAlreadyAccepted: Boolean,
    @SerializedName("VpUserId")
    val vpUserId: Int
): Serializable
