/*
 * Holds the fields of a card register-and-purchase request in one immutable Kotlin data class that
 * Gson turns into JSON. Each property carries a @SerializedName key, so the JSON names stay fixed
 * if a Kotlin property is renamed, and changing an annotation string changes the wire key. Nested
 * objects such as subMerchant and buyerDetails become JSON objects. rewardList becomes a JSON
 * array, and additionalParams becomes a flat object of string pairs.
 */
package com.mirovia.turkiye.models.payment

import com.google.gson.annotations.SerializedName
import java.util.ArrayList
import java.util.HashMap

/**
 * Every parameter defaults to null, so callers use named arguments to set only the fields a
 * payment needs. Under Gson's default settings, null properties are left out of the output rather
 * than written as null. The amount is kept as a String, so its format is whatever the caller
 * passes. installmentCount is the only integer field, and isMsisdnValidatedByMerchant is written
 * as a JSON boolean.
 */
data class RegisterAndPurchaseRequest(
    @SerializedName("merchantId") val merchantId: Long? = null,
    @SerializedName("merchantUserId") val userId: String? = null,
    @SerializedName("requestReferenceNo") val requestReferenceNo: String? = null,
    @SerializedName("cvc") val cvv: String? = null,
    @SerializedName("cardNumber") val cardNo: String? = null,
    @SerializedName("cardAlias") val cardAlias: String? = null,
    @SerializedName("cardHolderName") val cardHolderName: String? = null,
    @SerializedName("expiryDate") val cardExpiry: String? = null,
    @SerializedName("accountKey") val accountKey: String? = null,
    @SerializedName("accountKeyType") val accountKeyType: String? = null,
    @SerializedName("amount") val amount: String? = null,
    @SerializedName("orderNo") val orderNo: String? = null,
    @SerializedName("terminalGroupId") val terminalGroupId: String? = null,
    @SerializedName("currencyCode") val currencyCode: String? = null,
    @SerializedName("paymentType") val paymentType: String? = null,
    @SerializedName("acquirerIcaNumber") val acquirerIcaNumber: String? = null,
    @SerializedName("installmentCount") val installmentCount: Int? = null,
    @SerializedName("sourceChannel") val sourceChannel: String? = null,
    @SerializedName("subMerchant") val subMerchant: SubMerchant? = null,
    @SerializedName("rewardList") val rewardList: ArrayList<Reward>? = null,
    @SerializedName("orderDetails") val orderDetails: OrderDetails? = null,
    @SerializedName("authenticationMethod") val authenticationMethod: String? = null,
    @SerializedName("deviceFingerPrint") val deviceID: String? = null,
    @SerializedName("orderProductsDetails") val orderProductsDetails: OrderProductsDetails? = null,
    @SerializedName("buyerDetails") val buyerInformationDetails: BuyerDetails? = null,
    @SerializedName("billDetails") val billDetails: BillDetails? = null,
    @SerializedName("deliveryDetails") val shippingDetails: DeliveryDetails? = null,
    @SerializedName("otherDetails") val otherDetails: OtherDetails? = null,
    @SerializedName("secure3DModel") val secure3DModel: String? = null,
    @SerializedName("terminal") val terminal: Terminal? = null,
    @SerializedName("isMsisdnValidatedByMerchant") val isMsisdnValidatedByMerchant: Boolean? = null,
    @SerializedName("mokaSubDealerDetails") val mokaSubDealerDetails: MokaSubDealerDetails? = null,
    @SerializedName("customParameters") val customParameters: CustomParameters? = null,
    @SerializedName("additionalParams") val additionalParams: HashMap<String, String>? = null
)
