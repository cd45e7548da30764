package com.symerex.passobank.UI.components

import android.content.Context
import android.util.AttributeSet
import com.symerex.passobank.UI.core.base.ABEditTextMaskType

/** A card number, shown in groups of four; its text is the digits alone. */
class ABCardNumberEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ABNumberEditText(context, attrs) {
    init {
        mask = ABEditTextMaskType.CREDIT_CARD.mask
        errorMessage = "Kart numaranızı kontrol ediniz."
    }

    override var text: String
        get() = super.text.replace(" ", "")
        set(value) {
            super.text = value
        }

    override fun validate() = text.length == 16
}
