/*
 * Holds one profile attribute change as a value plus an operation, annotated for Gson under the
 * keys "value" and "opr".
 */
package com.obsalio

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

internal data class NMProfileAttributeChangeRequest<T>(

        @SerializedName(VALUE_KEY)
        @Expose
        val value: T,

        @SerializedName(OPERATION_KEY)
        @Expose
        val operation: NMProfileOperation
) {
    companion object {
        const val VALUE_KEY = "value"
        const val OPERATION_KEY = "opr"
    }
}
