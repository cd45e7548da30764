package com.symerex.passobank.UI.core.extensions

import com.symerex.passobank.UI.core.base.CurrencyPosition

fun Double.convertToMoney(currency: String = "TL", withCurrency: Boolean = true, withAfterComma: Boolean = true, currencyPosition: CurrencyPosition = CurrencyPosition.RIGHT): String {
    val stringValue = String.format(" %.2f", this).trim()
    var value = this.toInt().toString().getIntegerAmount()

    val afterDot = when {
        stringValue.contains(".") -> stringValue.substring(stringValue.indexOf(".") + 1, stringValue.length)
        stringValue.contains(",") -> stringValue.substring(stringValue.indexOf(",") + 1, stringValue.length)
        else -> stringValue.substring(stringValue.length - 2, stringValue.length)
    }

    if (withCurrency)
        if(currencyPosition == CurrencyPosition.RIGHT)
            value = if (withAfterComma) "$value,$afterDot $currency" else "$value $currency"
    else
            value = if (withAfterComma) "$currency $value,$afterDot" else "$currency $value"
    else
        if (withAfterComma) value = "$value,$afterDot"
    return value
}
