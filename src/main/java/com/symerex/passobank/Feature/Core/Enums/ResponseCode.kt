/*
 * Response codes parsed by Gson: "0" maps to SUCCESS, and the others map from their literal
 * strings.
 */
package com.symerex.passobank.Feature.Core.Enums

import com.google.gson.annotations.SerializedName

enum class ResponseCode {
    @SerializedName("0") SUCCESS,
    @SerializedName("N110") N110,
    @SerializedName("ProductNotFound") PRODUCT_NOT_FOUND
}
