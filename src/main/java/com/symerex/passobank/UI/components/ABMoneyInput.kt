package com.symerex.passobank.UI.components

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import com.symerex.passobank.UI.core.base.MBaseInput

/** A money amount input: digits, with or without decimals. */
class ABMoneyInput @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : MBaseInput(context, attrs) {
    init {
        setAfterCommaEnabled(true)
    }

    fun setAfterCommaEnabled(enabled: Boolean) {
        inputType = if (enabled) InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL else InputType.TYPE_CLASS_NUMBER
    }
}
