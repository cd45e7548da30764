/*
 * Holds a Gson-mapped reply carrying the TrxNo value plus a return code and its description.
 */
package com.symerex.passobank.Feature.Core.Model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class VisaResponse(
    @SerializedName("TrxNo")
    var trxNo: String,
    @SerializedName("ReturnCode")
    var returnCode: String,
    @SerializedName("ReturnDesc")
    var returnDesc: String
) : Serializable
