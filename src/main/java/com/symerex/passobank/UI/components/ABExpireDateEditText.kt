/*
 * Reads a card expiry from an MM/YY field as a month string and a four-digit year string.
 */
package com.symerex.passobank.UI.components

import android.content.Context
import android.util.AttributeSet
import com.symerex.passobank.UI.core.base.ABEditTextMaskType

/** A card's expiry date, MM/YY. */
class ABExpireDateEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ABNumberEditText(context, attrs) {
    init {
        mask = ABEditTextMaskType.DATE.mask
        errorMessage = "Son kullanma tarihini kontrol ediniz."
    }

    val expiryMonth: String get() = text.take(2)

    /**
     * Skips "MM/" and adds the century, so "08/27" gives "2027".
     */
    val expiryYear: String get() = "20" + text.drop(3).take(2)

    /**
     * Needs five characters, a month from 1 to 12 and a numeric year, so "13/27" fails on the
     * month.
     */
    override fun validate() = text.length == 5 && expiryMonth.toIntOrNull() in 1..12 && text.drop(3).toIntOrNull() != null
}
