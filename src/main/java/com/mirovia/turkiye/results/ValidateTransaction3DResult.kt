/*
 * A completed 3-D Secure validation: the token of the transaction it completed.
 */
package com.mirovia.turkiye.results

data class ValidateTransaction3DResult(
    val token: String?
)
