package com.symerex.common.data.validations

/** Marks a request field with the rules it must meet. */
annotation class Validation(val rules: Array<String>)
