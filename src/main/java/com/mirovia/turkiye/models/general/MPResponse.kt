/*
 * A successful reply: the result the call returns.
 */
package com.mirovia.turkiye.models.general

data class MPResponse<T>(
    val result: T
)
