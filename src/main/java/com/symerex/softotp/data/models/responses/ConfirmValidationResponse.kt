/*
 * Answer to confirming a validation: one nullable result flag, read from result.
 */
package com.symerex.softotp.data.models.responses

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ConfirmValidationResponse(
    @SerializedName("result")
    val result: Boolean?
) : Serializable
