/*
 * A shared response base holding an error flag, a response code and a response message;
 * ApplicationEngineResponse extends it.
 */
package com.symerex.passobank.Feature.FormEngine.entities

import com.google.gson.annotations.SerializedName
import java.io.Serializable

open class BaseARM : Serializable {
    @SerializedName("IsError")
    var isError = false
    @SerializedName("ResponseCode")
    var responseCode: String? = null
    @SerializedName("ResponseMessage")
    var responseMessage: String? = null
}
