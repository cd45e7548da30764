/*
 * Carries the fields of an add-card request, with JSON key names fixed for Gson serialization.
 */
package com.mirovia.turkiye.models.account

import com.google.gson.annotations.SerializedName
import java.util.HashMap

/**
 * Each SerializedName sets the JSON key regardless of the property name. Only merchantId must be
 * passed, though it may be null. Every other field defaults to null, except
 * isMsisdnValidatedByMerchant, which defaults to false and so is sent even when the caller omits
 * it. Under Gson's default settings, null fields are left out of the JSON. additionalParams
 * carries any extra string pairs.
 */
data class AddCardRequest(
    @SerializedName("merchantId") val merchantId: Long?,
    @SerializedName("requestReferenceNumber") val requestReferenceNumber: String? = null,
    @SerializedName("accountKey") val accountKey: String? = null,
    @SerializedName("accountKeyType") val accountKeyType: String? = null,
    @SerializedName("cardNumber") val cardNo: String? = null,
    @SerializedName("expiryDate") val cardExpiry: String? = null,
    @SerializedName("cvv") val cvv: String? = null,
    @SerializedName("accountAliasName") val cardAlias: String? = null,
    @SerializedName("cardHolderName") val cardHolderName: String? = null,
    @SerializedName("userId") val userId: String? = null,
    @SerializedName("sourceChannel") val sourceChannel: String? = null,
    @SerializedName("deviceFingerPrint") val deviceID: String? = null,
    @SerializedName("isMsisdnValidatedByMerchant") val isMsisdnValidatedByMerchant: Boolean? = false,
    @SerializedName("authenticationMethod") val authenticationMethod: String? = null,
    @SerializedName("additionalParams") val additionalParams: HashMap<String,String>? = null
)
