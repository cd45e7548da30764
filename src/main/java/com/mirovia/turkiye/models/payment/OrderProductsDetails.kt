/*
 * Holds an order's product and seller details as lists of strings. Each field is bound to the JSON
 * key of the same name through Gson's SerializedName, so the Kotlin property names can change
 * without changing the wire format.
 */
package com.mirovia.turkiye.models.payment

import com.google.gson.annotations.SerializedName

/**
 * Every list defaults to null, so an object built with no arguments, or a payload that leaves out
 * a key, has null there rather than an empty list. Readers must null-check. Amounts, quantities
 * and rates stay text, and nothing here parses them.
 */
data class OrderProductsDetails(
    @SerializedName("orderMPlaceMerchant")
    val orderMPlaceMerchant: MutableList<String>? = null,
    @SerializedName("orderPrice")
    val orderPrice: MutableList<String>? = null,
    @SerializedName("orderPriceType")
    val orderPriceType: MutableList<String>? = null,
    @SerializedName("orderProductCode")
    val orderProductCode: MutableList<String>? = null,
    @SerializedName("orderProductInfo")
    val orderProductInfo: MutableList<String>? = null,
    @SerializedName("orderProductName")
    val orderProductName: MutableList<String>? = null,
    @SerializedName("orderQty")
    val orderQty: MutableList<String>? = null,
    @SerializedName("orderSellerCommissionAmount")
    val orderSellerCommissionAmount: MutableList<String>? = null,
    @SerializedName("orderSellerCommissionRate")
    val orderSellerCommissionRate: MutableList<String>? = null,
    @SerializedName("orderSellerId")
    val orderSellerId: MutableList<String>? = null,
    @SerializedName("orderSellerPaymentAmount")
    val orderSellerPaymentAmount: MutableList<String>? = null,
    @SerializedName("orderVat")
    val orderVat: MutableList<String>? = null,
    @SerializedName("orderVer")
    val orderVer: MutableList<String>? = null,
    @SerializedName("subMerchantKeys")
    val subMerchantKeys: MutableList<String>? = null,
    @SerializedName("subMerchantPrices")
    val subMerchantPrices: MutableList<String>? = null
)
