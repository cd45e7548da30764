package com.symerex.passobank.Feature.Core.Model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** The answer to saving the last paying card: "00" saved, "89" already saved. */
class SavedCardStorageResponse(
    @SerializedName("Success") val success: Boolean,
    @SerializedName("TransId") val transId: String?,
    @SerializedName("ProcReturnCode") val procReturnCode: String?
) : Serializable
