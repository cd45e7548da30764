/*
 * Null-aware equality and emptiness helpers for optional strings, plus a wrapper that swallows
 * Exceptions (not Errors) thrown by a block.
 */
package com.obsalio

import com.obsalio.internal.Optional

fun Optional<String>?.contentEquals(other: Optional<String>?): Boolean = this?.isPresent == other?.isPresent && (this == null || !this.isPresent || this.get() == other?.get())

fun Optional<String>?.nonEmpty(): String? =
    if (this == null || !this.isPresent || this.get().isNullOrEmpty())
        null
    else this.get()

inline fun ignoreException(block: () -> Unit) {
    try {
        block()
    } catch (ignore: Exception) {

    }
}
