/*
 * Limits the inherited text field to the numeric keyboard and digit input, and subclasses keep
 * this unless they change inputType.
 */
package com.symerex.passobank.UI.components

import android.content.Context
import android.text.InputType
import android.util.AttributeSet

/** A field of digits only. */
open class ABNumberEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ABEditText(context, attrs) {
    init {
        inputType = InputType.TYPE_CLASS_NUMBER
    }
}
