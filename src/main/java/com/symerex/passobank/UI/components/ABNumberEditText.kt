package com.symerex.passobank.UI.components

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import com.symerex.passobank.UI.core.base.MBaseInput

/** A digits-only text input. */
class ABNumberEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : MBaseInput(context, attrs) {
    init {
        inputType = InputType.TYPE_CLASS_NUMBER
    }
}
