/*
 * Describes a direct card payment request as one immutable Gson data class, with card, amount,
 * order and merchant fields next to nested detail objects and a free-form string map. Every
 * property is nullable and defaults to null, so callers pass only the fields a given payment needs
 * as named arguments. Gson leaves null fields out of the JSON unless serializeNulls is turned on.
 */
package com.mirovia.turkiye.models.payment

import com.google.gson.annotations.SerializedName
import java.util.HashMap

data class DirectPaymentRequest(
    @SerializedName("merchantId") val merchantId: Long? = null,
    @SerializedName("requestReferenceNo") val requestReferenceNo: String? = null,
    @SerializedName("cvc") val cvv: String? = null,
    @SerializedName("cardNumber") val cardNo: String? = null,
    @SerializedName("cardAlias") val cardAlias: String? = null,
    @SerializedName("cardHolderName") val cardHolderName: String? = null,
    @SerializedName("expiryDate") val cardExpiry: String? = null,
    @SerializedName("accountKey") val accountKey: String? = null,
    @SerializedName("amount") val amount: String? = null,
    @SerializedName("orderNo") val orderNo: String? = null,
    @SerializedName("terminalGroupId") val terminalGroupId: String? = null,
    @SerializedName("currencyCode") val currencyCode: String? = null,
    @SerializedName("paymentType") val paymentType: String? = null,
    @SerializedName("acquirerIcaNumber") val acquirerIcaNumber: String? = null,
    @SerializedName("installmentCount") val installmentCount: Int? = null,
    @SerializedName("sourceChannel") val sourceChannel: String? = null,
    @SerializedName("subMerchant") val subMerchant: SubMerchant? = null,
    @SerializedName("rewardList") val rewardList: List<Reward>? = null,
    @SerializedName("orderDetails") val orderDetails: OrderDetails? = null,
    @SerializedName("authenticationMethod") val authenticationMethod: String? = null,
    @SerializedName("deviceFingerprint") val deviceID: String? = null,
    @SerializedName("orderProductsDetails") val orderProductsDetails: OrderProductsDetails? = null,
    @SerializedName("buyerDetails") val buyerInformationDetails: BuyerDetails? = null,
    @SerializedName("billDetails") val billDetails: BillDetails? = null,
    @SerializedName("deliveryDetails") val shippingDetails: DeliveryDetails? = null,
    @SerializedName("otherDetails") val otherDetails: OtherDetails? = null,
    @SerializedName("secure3DModel") val secure3DModel: String? = null,
    @SerializedName("terminal") val terminal: Terminal? = null,
    @SerializedName("customParameters") val customParameters: CustomParameters? = null,
    @SerializedName("additionalParams") val additionalParams: HashMap<String, String>? = null
)
