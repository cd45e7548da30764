package com.symerex.passobank.UI.components

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import java.math.BigInteger

/** An amount of money in whole liras, required above zero and at most the limit. */
class ABMoneyInput @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ABNumberEditText(context, attrs) {
    private var maxLimit: BigInteger? = null

    /** The amount as its callers read it, a number: an empty field is zero. */
    override var formValue: String
        get() = text.ifEmpty { "0" }
        set(value) {
            text = value
        }

    fun setAfterCommaEnabled(enabled: Boolean) {
        inputType = if (enabled) InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL else InputType.TYPE_CLASS_NUMBER
    }

    fun setMaxLimit(limit: BigInteger) {
        maxLimit = limit
    }

    override fun validate(): Boolean {
        val amount = text.toBigIntegerOrNull()
        errorMessage = if (maxLimit != null && amount != null && amount > maxLimit) "En fazla $maxLimit TL girebilirsiniz." else "Lütfen bu alanı doldurunuz."
        return amount != null && amount > BigInteger.ZERO && (maxLimit == null || amount <= maxLimit)
    }
}
