/*
 * Carries a money send request; each SerializedName annotation gives the JSON key Gson uses for
 * its property, mostly capitalized names such as Sender, while merchantId keeps its lower-case
 * key.
 */
package com.mirovia.turkiye.models.moneysend

import com.google.gson.annotations.SerializedName
import java.util.HashMap

/**
 * Every field defaults to null except recipientDetail, which must always be passed. Only
 * currencyCode is a var, so it alone can change after construction. requestReferenceNo is written
 * under the key ReferenceNo.
 */
data class MoneySendRequest(
    @SerializedName("merchantId") val merchantId: Long? = null,
    @SerializedName("Sender") val sender: String? = null,
    @SerializedName("Receiver") val receiver: String? = null,
    @SerializedName("Cvv") val cvv: String? = null,
    @SerializedName("AccountKey") val accountKey: String? = null,
    @SerializedName("Amount") val amount: String? = null,
    @SerializedName("OrderNo") val orderNo: String? = null,
    @SerializedName("ReferenceNo") val requestReferenceNo: String? = null,
    @SerializedName("TerminalGroupId") val terminalGroupId: String? = null,
    @SerializedName("SourceChannel") val sourceChannel: String? = null,
    @SerializedName("CurrencyCode") var currencyCode: String? = null,
    @SerializedName("AuthenticationMethod") val authenticationMethod: String? = null,
    @SerializedName("Secure3DModel") val secure3DModel: String? = null,
    @SerializedName("AcquirerIcaNumber") val acquirerIcaNumber: String? = null,
    @SerializedName("MoneySendType") val moneySendType: String? = null,
    @SerializedName("AdditionalParams") val additionalParams: HashMap<String, String>? = null,
    @SerializedName("RecipientDetail") val recipientDetail: RecipientDetail
)
