/*
 * Holds a payment request as a data class that Gson maps to and from JSON, with nested objects for
 * sub-merchant, order, buyer, billing, delivery, terminal and custom details. Every property is
 * nullable and defaults to null, so a caller fills in only what a given payment needs, using named
 * arguments. Each SerializedName fixes the JSON key, so it stays when a Kotlin property is renamed
 * (cvv, deviceID, buyerInformationDetails, shippingDetails). With Gson's default settings, null properties are left out of
 * the output, so unset fields send no key at all.
 */
package com.mirovia.turkiye.models.payment

import com.google.gson.annotations.SerializedName

/**
 * currencyCode is the only var, so it can be changed after construction. rewardList and
 * additionalParams are mutable containers, and copy() reuses the same list and map instances
 * instead of duplicating them, so editing one copy's contents shows up in the other.
 */
data class PaymentRequest(
    @SerializedName("merchantId")
    val merchantId: Long? = null,
    @SerializedName("requestReferenceNo")
    val requestReferenceNo: String? = null,
    @SerializedName("cvc")
    val cvv: String? = null,
    @SerializedName("cardAlias")
    val cardAlias: String? = null,
    @SerializedName("accountKey")
    val accountKey: String? = null,
    @SerializedName("amount")
    val amount: String? = null,
    @SerializedName("orderNo")
    val orderNo: String? = null,
    @SerializedName("terminalGroupId")
    val terminalGroupId: String? = null,
    @SerializedName("currencyCode")
    var currencyCode: String? = null,
    @SerializedName("paymentType")
    val paymentType: String? = null,
    @SerializedName("acquirerIcaNumber")
    val acquirerIcaNumber: String? = null,
    @SerializedName("installmentCount")
    val installmentCount: Int? = null,
    @SerializedName("sourceChannel")
    val sourceChannel: String? = null,
    @SerializedName("subMerchant")
    val subMerchant: SubMerchant? = null,
    @SerializedName("rewardList")
    val rewardList: MutableList<Reward>? = null,
    @SerializedName("orderDetails")
    val orderDetails: OrderDetails? = null,
    @SerializedName("authenticationMethod")
    val authenticationMethod: String? = null,
    @SerializedName("deviceFingerprint")
    val deviceID: String? = null,
    @SerializedName("orderProductsDetails")
    val orderProductsDetails: OrderProductsDetails? = null,
    @SerializedName("buyerDetails")
    val buyerInformationDetails: BuyerDetails? = null,
    @SerializedName("billDetails")
    val billDetails: BillDetails? = null,
    @SerializedName("deliveryDetails")
    val shippingDetails: DeliveryDetails? = null,
    @SerializedName("otherDetails")
    val otherDetails: OtherDetails? = null,
    @SerializedName("secure3DModel")
    val secure3DModel: String? = null,
    @SerializedName("mokaSubDealerDetails")
    val mokaSubDealerDetails: MokaSubDealerDetails? = null,
    @SerializedName("terminal")
    val terminal: Terminal? = null,
    @SerializedName("customParameters")
    val customParameters: CustomParameters? = null,
    @SerializedName("additionalParams")
    val additionalParams: HashMap<String, String>? = null
)
