/*
 * The receiver of a money send: the alias of the card that receives and the receiver's name. Gson writes it with the keys below and leaves null fields out.
 */
package com.mirovia.turkiye.models.moneysend

import com.google.gson.annotations.SerializedName

data class RecipientDetail(
    @SerializedName("CardAlias") val cardAlias: String? = null,
    @SerializedName("Name") val name: String? = null
)
