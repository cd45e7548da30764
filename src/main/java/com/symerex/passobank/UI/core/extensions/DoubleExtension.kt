/*
 * Formats a Double as money text. It rounds to two decimals in the default locale and takes the
 * integer part as everything before the last three characters. It joins that integer part and the
 * two-digit fraction with a comma, and can add the currency on the left or the right.
 */
package com.symerex.passobank.UI.core.extensions

import com.symerex.passobank.UI.core.base.CurrencyPosition

fun Double.convertToMoney(currency: String = "TL", withCurrency: Boolean = true, withAfterComma: Boolean = true, currencyPosition: CurrencyPosition = CurrencyPosition.RIGHT): String {
    val stringValue = String.format(" %.2f", this).trim()
    // the integer part of the rounded text, so a carry (9.999 gives 10,00) is kept; "-0,50" keeps its sign
    val integerPart = stringValue.substring(0, stringValue.length - 3)
    var value = if (integerPart == "-0" && stringValue.any { it in '1'..'9' }) integerPart else integerPart.getIntegerAmount()

    // The fraction is read after whichever separator the locale produced, so the output always
    // uses a comma. For example, 1234.5 gives the fraction "50" from either "1234.50" or
    // "1234,50".
    val afterDot = when {
        stringValue.contains(".") -> stringValue.substring(stringValue.indexOf(".") + 1, stringValue.length)
        stringValue.contains(",") -> stringValue.substring(stringValue.indexOf(",") + 1, stringValue.length)
        else -> stringValue.substring(stringValue.length - 2, stringValue.length)
    }

    // The first else pairs with the currencyPosition check and the second with withCurrency. With
    // no currency and withAfterComma false, only the integer part is returned. For example, -0.5
    // with the defaults gives "-0,50 TL".
    if (withCurrency)
        if(currencyPosition == CurrencyPosition.RIGHT)
            value = if (withAfterComma) "$value,$afterDot $currency" else "$value $currency"
    else
            value = if (withAfterComma) "$currency $value,$afterDot" else "$currency $value"
    else
        if (withAfterComma) value = "$value,$afterDot"
    return value
}
