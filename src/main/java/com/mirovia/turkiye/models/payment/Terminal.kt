/*
 * The terminal a payment is made on. Gson writes it with the keys below and leaves null fields out.
 */
package com.mirovia.turkiye.models.payment

import com.google.gson.annotations.SerializedName

data class Terminal(
    @SerializedName("terminalId") val terminalId: String? = null,
    @SerializedName("terminalGroupId") val terminalGroupId: String? = null
)
