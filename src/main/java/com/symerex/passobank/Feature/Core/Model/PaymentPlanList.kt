/*
 * Maps one installment row of a payment plan from JSON, with Gson filling each field from the key
 * named in its SerializedName annotation. Every amount, rate and date arrives as a nullable
 * string, so callers parse them before doing any arithmetic.
 */
package com.symerex.passobank.Feature.Core.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class PaymentPlanList : Serializable {

    @Expose
    @SerializedName("BSMV")
    var bSMV: String? = null

    @Expose
    @SerializedName("Capital")
    var capital: String? = null

    @Expose
    @SerializedName("CommissionAmount")
    var commissionAmount: String? = null

    /**
     * Typed Any so Gson accepts whatever JSON type arrives here, yielding a Double, String,
     * Boolean, map or list.
     */
    @Expose
    @SerializedName("FileExpense")
    var fileExpense: Any? = null

    @Expose
    @SerializedName("InstallAmount")
    var installAmount: String? = null

    @Expose
    @SerializedName("InstallDate")
    var installDate: String? = null

    @Expose
    @SerializedName("InstallNo")
    var installNo: String? = null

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
    @SerializedName("RemainingCapital")
    var remainingCapital: String? = null

}
