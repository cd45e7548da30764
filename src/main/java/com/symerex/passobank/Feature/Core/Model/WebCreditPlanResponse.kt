/*
 * Receives a credit payment plan reply that Gson fills from JSON by SerializedName key. Amounts,
 * rates and charges arrive as strings, so any arithmetic needs parsing first, and a key absent
 * from the reply leaves its property null.
 */
package com.symerex.passobank.Feature.Core.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class WebCreditPlanResponse : Serializable {
    @Expose
    @SerializedName("AmountToBePaid")
    var amountToBePaid: String? = null

    @Expose
    @SerializedName("ContractInterestRate")
    var contractInterestRate: String? = null

    @Expose
    @SerializedName("CostRatio")
    var costRatio: String? = null

    @Expose
    @SerializedName("BSMV")
    var bSMV: String? = null

    @Expose
    @SerializedName("FileExpense")
    var fileExpense: String? = null

    @Expose
    @SerializedName("InstallAmount")
    var installAmount: String? = null

    @Expose
    @SerializedName("InterestAmount")
    var interestAmount: String? = null

    @Expose
    @SerializedName("InterestRate")
    var interestRate: String? = null

    @Expose
    @SerializedName("KKDF")
    var kKDF: String? = null

    @Expose
    @SerializedName("LatePaymentInterest")
    var latePaymentInterest: String? = null

    @Expose
    @SerializedName("Capital")
    var capital: String? = null

    /**
     * Typed as Int, so a fractional JSON number here makes Gson fail the whole parse.
     */
    @Expose
    @SerializedName("ResponseRefNo")
    var responseRefNo: Int? = null

    /**
     * Typed as Any, so Gson stores whatever JSON type arrives: a number becomes a Double, text a
     * String and an object a map.
     */
    @Expose
    @SerializedName("InstallNo")
    var installNo: Any? = null

    @Expose
    @SerializedName("ExpiryNo")
    var expiryNo: Any? = null

    @Expose
    @SerializedName("DiscardHistoryLogging")
    var discardHistoryLogging: Boolean? = null

    /**
     * Null when the key is absent, which differs from an empty list sent in the reply.
     */
    @Expose
    @SerializedName("PaymentPlanList")
    var paymentPlanList: List<PaymentPlanList>? = null

    @Expose
    @SerializedName("ReturnCode")
    var returnCode: String? = null

    @Expose
    @SerializedName("ReturnDesc")
    var returnDesc: String? = null

    @Expose
    @SerializedName("ResponseDescription")
    var responseDescription: Any? = null

    @Expose
    @SerializedName("HostTransactionID")
    var hostTransactionID: Any? = null

    @Expose
    @SerializedName("SelectedCreditType")
    var selectedCreditType: Any? = null
}
