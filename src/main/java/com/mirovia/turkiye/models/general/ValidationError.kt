/*
 * Holds one validation failure as three non-null strings: field, message, code.
 */
package com.mirovia.turkiye.models.general

data class ValidationError (
    val field: String,
    val message: String,
    val code: String
)
