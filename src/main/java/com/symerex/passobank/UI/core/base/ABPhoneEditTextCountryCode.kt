/*
 * Holds phone country codes as digit strings without a plus sign.
 */
package com.symerex.passobank.UI.core.base

enum class ABPhoneEditTextCountryCode(val countryCode: String) {
    TURKEY("90")
}
