/*
 * The sub-merchant a payment is made for. Gson writes it with the keys below and leaves null fields out.
 */
package com.mirovia.turkiye.models.payment

import com.google.gson.annotations.SerializedName

data class SubMerchant(
    @SerializedName("subMerchantId") val subMerchantId: String? = null,
    @SerializedName("subMerchantName") val subMerchantName: String? = null
)
