package com.symerex.passobank.Feature.Credit.model

/** One credit amount of the amount picker: its shown text and its plain value. */
data class Amount(val text: String, val value: String)
