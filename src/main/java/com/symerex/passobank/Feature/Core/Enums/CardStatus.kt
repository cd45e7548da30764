/*
 * Card status values that Gson reads from the numeric strings "0" to "4", so "0" maps to NOTSET
 * and "2" to APPLICATION.
 */
package com.symerex.passobank.Feature.Core.Enums

import com.google.gson.annotations.SerializedName
import java.io.Serializable

enum class CardStatus : Serializable {
    @SerializedName("0") NOTSET,
    @SerializedName("1") ACTIVE,
    @SerializedName("2") APPLICATION,
    @SerializedName("3") STOPEDAPPLICATION,
    @SerializedName("4") STOPEDAPPLICATION2
}
