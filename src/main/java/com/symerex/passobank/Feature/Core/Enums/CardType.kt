/*
 * Each card type is paired with a one-letter code: P, D or C.
 */
package com.symerex.passobank.Feature.Core.Enums

/**
 * Card types.
 */
enum class CardType(val value:String) {
    PrePaidCard("P"),
    DebitCard("D"),
    CreditCard("C")
}
