/*
 * A Serializable holder for the EftPurpose list Gson reads from the "EftPurposes" key.
 */
package com.symerex.passobank.Network.Client.Models.Pojo

import com.google.gson.annotations.SerializedName
import com.symerex.passobank.Feature.Qr.api.model.EftPurpose
import java.io.Serializable

class EftPurposesResponse(@SerializedName("EftPurposes") val eftPurposes: List<EftPurpose>) : Serializable
