package com.symerex.passobank.Feature.Core.Model

/** State of the user's alternative security question (ASQ). */
enum class AsqStatus {
    Active,
    Closed,
    Blocked
}
