/*
 * The SDK's text field for card numbers, CVVs and one-time codes. The SDK reads its text itself
 * (through MasterPassTextHelper), so the host never handles the plain card data.
 */
package com.mirovia.turkiye.view

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import com.mirovia.CardValidator
import com.mirovia.ValidationPassed

class MPText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : EditText(context, attrs) {

    var type: MPTextType = MPTextType.CARD_NUMBER

    /** Whether the text is well formed for its type; an OTP or RTA code is 4 to 8 digits. */
    fun validate(): Boolean = when (type) {
        MPTextType.CARD_NUMBER -> CardValidator.validateCardNo(this) is ValidationPassed
        MPTextType.CVV -> CardValidator.validateCvv(this) is ValidationPassed
        MPTextType.OTP, MPTextType.RTA -> MasterPassTextHelper().getText(this).matches(Regex("\\d{4,8}"))
    }
}
