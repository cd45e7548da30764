/*
 * Names the kinds of card application; INVALID is the first constant, with ordinal zero.
 */
package com.symerex.passobank.Feature.Core.Enums

enum class ApplicationType {
    INVALID,
    KDH,
    PREPAID_TO_DEBIT,
    CREDIT,
    PASSOLIG,
    RENEW_CARD_TERM
}
