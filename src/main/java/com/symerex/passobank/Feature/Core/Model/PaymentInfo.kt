package com.symerex.passobank.Feature.Core.Model

import java.io.Serializable

/** What the payment view gathered: a new card's details, or a saved card's token as its number. */
class PaymentInfo(
    val nameSurname: String,
    val cardNumber: String,
    val expiryMonth: String,
    val expiryYear: String,
    val cvv: String,
    val paymentSource: String,
    val posActionType: PosActionType
) : Serializable
