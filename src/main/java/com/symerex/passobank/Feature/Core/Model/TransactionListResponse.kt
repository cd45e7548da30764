/*
 * Holds one transaction that Gson fills from the JSON keys named in its annotations, and acts as a
 * recycler list item. realTimeInMillis joins the date field with the separate HHmmss time string
 * into one timestamp.
 */
package com.symerex.passobank.Feature.Core.Model

import com.symerex.passobank.Feature.Core.Enums.ItemHolderType
import com.symerex.passobank.UI.components.ab_recycler.interfaces.ABTypeInterface
import com.symerex.passobank.UI.utils.DateUtils
import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.Date

data class TransactionListResponse(
    @SerializedName("Amount")
    val amount: Double,
    @SerializedName("TxnDate")
    var txnDate: Date?,
    @SerializedName("TxnDesc")
    var txnDesc: String,
    @SerializedName("TxnTime")
    var txnTime: String?,
    @SerializedName("TxnCurrencyCode")
    val txnCurrencyCode: String,
    @SerializedName("TxnAmount")
    val txnAmount: Double,
    @SerializedName("EarnedPoint")
    val earnedPoint: Double,
    @SerializedName("DebitCreditFlag")
    var debitCreditFlag: String,
    @SerializedName("ProvisionCode")
    val provisionCode: String,
    @SerializedName("TotalInstallCount")
    val totalInstallCount: String,
    @SerializedName("InstallNo")
    val installNo: Int,
    @SerializedName("InstallCount")
    val installCount: Int,
    @SerializedName("InstallStatus")
    val installStatus: Boolean,
    @SerializedName("IsInstalled")
    val isInstalled:Boolean,
    @SerializedName("InstallType")
    val installType: String,
    @SerializedName("TransactionID")
    val transactionID: String
): Serializable, ABTypeInterface {
    /**
     * Every instance reports the same TRANSACTION_LIST type to the recycler component.
     */
    override fun getRecyclerType(): Int {
        return ItemHolderType.TRANSACTION_LIST
    }

    val realTimeInMillis: Long get() {
        // If either field is null or the time has four characters or fewer, the result is the
        // date's own millis, or 0 without a date, and the time is never parsed.
        if (txnDate == null || txnTime == null || txnTime?.length!! <= 4) return txnDate?.time ?: 0
        val date: Date = txnDate!!
        var time: String = txnTime!!
        // Pad a five-digit time to the six-digit HHmmss form
        if (time.length != 6) time = "0$time"
        // The parsed time is added to the date's epoch millis as an offset. For example, txnTime
        // 93015 becomes 093015 before parsing.
        val milis = DateUtils.getMillisFromString(time, "HHmmss")
        return date.time + milis
    }
}
