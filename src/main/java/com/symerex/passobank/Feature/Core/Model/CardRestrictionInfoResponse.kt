package com.symerex.passobank.Feature.Core.Model

import com.google.gson.annotations.SerializedName

/** Whether the card may be used on the internet. */
class CardRestrictionInfoResponse(
    @SerializedName("AllowedInternet") val allowedInternet: Boolean
)
