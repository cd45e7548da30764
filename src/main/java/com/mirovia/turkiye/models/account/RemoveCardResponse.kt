/*
 * The remove-card reply: the client id and the reference number of the removal.
 */
package com.mirovia.turkiye.models.account

data class RemoveCardResponse(
    val clientId: Int? = null,
    val refNo: String? = null
)
