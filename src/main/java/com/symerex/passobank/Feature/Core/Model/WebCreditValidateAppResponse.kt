/*
 * Receives an app validation reply, a success flag and a message, both null when their key is
 * missing.
 */
package com.symerex.passobank.Feature.Core.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class WebCreditValidateAppResponse : Serializable {
    @Expose
    @SerializedName("IsSuccess")
    var isSuccess: Boolean? = null

    @Expose
    @SerializedName("Message")
    var message: String? = null
}
