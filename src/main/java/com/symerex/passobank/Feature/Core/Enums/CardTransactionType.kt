/*
 * Card transaction categories, each carrying an integer value equal to its ordinal, 0 to 2.
 */
package com.symerex.passobank.Feature.Core.Enums

enum class CardTransactionType(val value:Int) {
    InProcess(0),
    WaitingProvisions(1),
    Statement(2)
}
