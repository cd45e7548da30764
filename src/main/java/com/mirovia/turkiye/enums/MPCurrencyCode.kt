/*
 * Currencies a payment may be made in; requests carry the constant's name.
 */
package com.mirovia.turkiye.enums

enum class MPCurrencyCode {
    TRY,
    USD,
    EUR
}
