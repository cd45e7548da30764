package com.symerex.passobank.Feature.Topup.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** Whether the automatic Visa order was saved. */
class VisaOrderSaveResponse(@SerializedName("IsSuccess") val isSuccess: Boolean) : Serializable
