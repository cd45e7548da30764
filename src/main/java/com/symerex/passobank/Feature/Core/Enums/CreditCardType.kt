/*
 * Card networks, each value string identical to its constant name.
 */
package com.symerex.passobank.Feature.Core.Enums

enum class CreditCardType(val value: String) {
    VISA("VISA"),
    MASTERCARD("MASTERCARD"),
    TROY("TROY")
}
