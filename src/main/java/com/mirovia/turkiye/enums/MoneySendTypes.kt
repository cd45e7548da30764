/*
 * Kinds of money send; requests carry the constant's name.
 */
package com.mirovia.turkiye.enums

enum class MoneySendTypes {
    CardToCard,
    AccountToCard
}
