/*
 * Why a recurring order is stopped; the delete request carries the constant's name.
 */
package com.mirovia.turkiye.enums

enum class AccountChangeKind {
    CardRemoved,
    CardChanged,
    UserRequest
}
