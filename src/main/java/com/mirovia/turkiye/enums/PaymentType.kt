/*
 * Lists the two payment kinds with the string each carries.
 */
package com.mirovia.turkiye.enums

enum class PaymentType(val type: String) {
    SALE("Sale"),
    PRE_AUTH("PreAuth")
}
