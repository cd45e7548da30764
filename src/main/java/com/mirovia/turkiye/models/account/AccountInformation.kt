/*
 * Holds a single flag telling whether the account is linked.
 */
package com.mirovia.turkiye.models.account

data class AccountInformation(
    val isAccountLinked: Boolean
)
