/*
 * Carries one payment's amounts, identifiers and address details as nullable, Java-serializable
 * values.
 */
package com.symerex.passobank.Feature.Core.Model

import java.io.Serializable

data class PaymentInformation(
	val Amount: Double?,
	val LoyaltyAmount: Double?,
	val CourierAmount: Double?,
	val NationalId: String?,
	val ApplicationNo: String?,
	val Address: String?,
	val CityName: String?,
	val CityCode: String?,
	val TownName: String?,
	val TownCode: String?,
	val AddressName: String?
) : Serializable
