/*
 * Collects everything a loan payment request carries into one immutable object that Gson can turn
 * into JSON. Scalar inputs such as tokens, amount and reference numbers are plain strings, while
 * grouped data like billing, buyer, delivery, order and terminal information reuses the detail
 * types from the payment models package. Every @SerializedName value matches its Kotlin property
 * name, so the JSON keys stay fixed even if a property is later renamed in code.
 */
package com.mirovia.turkiye.models.loan

import com.google.gson.annotations.SerializedName
import com.mirovia.turkiye.models.payment.BillDetails
import com.mirovia.turkiye.models.payment.BuyerDetails
import com.mirovia.turkiye.models.payment.DeliveryDetails
import com.mirovia.turkiye.models.payment.MokaSubDealerDetails
import com.mirovia.turkiye.models.payment.OrderDetails
import com.mirovia.turkiye.models.payment.OrderProductsDetails
import com.mirovia.turkiye.models.payment.OtherDetails
import com.mirovia.turkiye.models.payment.SubMerchant
import com.mirovia.turkiye.models.payment.Terminal

import java.util.HashMap

/**
 * Only merchantId and isMsisdnValidatedByMerchant are non-nullable, so every instance built from
 * Kotlin must supply them, while any other field may be left null. Because this is a data class,
 * copy can derive a variant request with a few fields changed, and equality compares all fields.
 * The additionalParams map carries extra string key-value pairs, and Gson writes a map like this
 * as a nested JSON object.
 */
data class LoanRequest(
        @SerializedName("accessToken")
        val accessToken: String?,
        @SerializedName("accountKey")
        val accountKey: String?,
        @SerializedName("acquirerIcaNumber")
        val acquirerIcaNumber: String?,
        @SerializedName("amount")
        val amount: String?,
        @SerializedName("basket")
        val basket: String?,
        @SerializedName("billDetails")
        val billDetails: BillDetails?,
        @SerializedName("buyerDetails")
        val buyerDetails: BuyerDetails?,
        @SerializedName("campaingCode")
        val campaingCode: String?,
        @SerializedName("currencyCode")
        val currencyCode: String?,
        @SerializedName("cvc")
        val cvc: String?,
        @SerializedName("deliveryDetails")
        val deliveryDetails: DeliveryDetails?,
        @SerializedName("isMsisdnValidatedByMerchant")
        val isMsisdnValidatedByMerchant: Boolean,
        @SerializedName("loanIssuerIcaNumber")
        val loanIssuerIcaNumber: String?,
        @SerializedName("merchantId")
        val merchantId: Long,
        @SerializedName("mokaSubDealerDetails")
        val mokaSubDealerDetails: MokaSubDealerDetails?,
        @SerializedName("orderDetails")
        val orderDetails: OrderDetails?,
        @SerializedName("orderNo")
        val orderNo: String?,
        @SerializedName("orderProductsDetails")
        val orderProductsDetails: OrderProductsDetails?,
        @SerializedName("otherDetails")
        val otherDetails: OtherDetails?,
        @SerializedName("requestReferenceNo")
        val requestReferenceNo: String?,
        @SerializedName("sourceChannel")
        val sourceChannel: String?,
        @SerializedName("subMerchant")
        val subMerchant: SubMerchant?,
        @SerializedName("terminal")
        val terminal: Terminal?,
        @SerializedName("terminalGroupId")
        val terminalGroupId: String?,
        @SerializedName("userId")
        val userId: String?,
        @SerializedName("additionalParams")
        val additionalParams: HashMap<String, String>?
)
