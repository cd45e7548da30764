/*
 * Gson model reading the "error" and "message" JSON fields, either of which may be absent.
 */
package com.symerex.networking.data.models.errors

import com.google.gson.annotations.SerializedName

data class ErrorListResponse(
    @SerializedName("error")
    val error:String?,
    @SerializedName("message")
    val message:String?,
)
