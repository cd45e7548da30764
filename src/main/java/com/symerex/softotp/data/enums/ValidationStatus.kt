package com.symerex.softotp.data.enums

/** The user's answer to a validation; CheckStatusResponse.status holds the same values (0 while pending). */
enum class ValidationStatus(val value: Int) {
    APPROVED(1),
    REJECTED(2)
}
