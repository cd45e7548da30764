/*
 * Groups app-wide style constants: font resource ids, colour hex strings, default key and value
 * text sizes for ABKeyValueTextView, and the currency name and symbol.
 */
package com.symerex.passobank.UI.core.base

import com.symerex.passobank.R

object AppTheme {

    /**
     * Each entry stores a font resource id, not a loaded typeface.
     */
    enum class Fonts(val fontFamily: Int) {
        AVENIR_REGULAR(R.font.avenir_next_regular),
        AVENIR_BOLD(R.font.avenir_next_bold),
        AVENIR_MEDIUM(R.font.avenir_next_medium),
        AVENIR_LIGHT(R.font.avenir_next_lt)
    }

    enum class Colors(val rgb: String) {
        PLACE_HOLDER_COLOR(rgb = "#9B9B9B"),
        BORDER_COLOR(rgb = "#D8D8D8"),
        TEXT_COLOR(rgb = "#000000"),
        TITLE_COLOR(rgb = "#9B9B9B"),
        ERROR_TEXT_COLOR(rgb = "#FF0000"),
        /**
         * The leading 00 is the alpha in Android's #AARRGGBB form, so this is fully transparent
         * black.
         */
        TEXT_TRANSPARENT_COLOR(rgb = "#00000000"),

        SMS_TIMER_BAR_START_COLOR(rgb = "#F5515F"),
        SMS_TIMER_BAR_END_COLOR(rgb = "#9F041B"),
        SMS_TIME_LABEL_COLOR(rgb = "#EC222B")
    }

    object ABKeyValueTextView {
        const val DEFAULT_KEY_SIZE = 14
        const val DEFAULT_VALUE_SIZE = 14
    }

    const val CURRENCY: String = "TL"
    const val CURRENCY_ICON: String = "₺"

}
