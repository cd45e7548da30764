package com.symerex.passobank.Feature.Core.Enums

/** The direction of a transaction, as TransactionListResponse.debitCreditFlag holds it. */
enum class DebitCreditFlag(val value: String) {
    OUTGOING_TRANSFER("D"),
    INCOMING_TRANSFER("C")
}
