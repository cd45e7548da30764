package com.symerex.passobank.Feature.Core.Utils

/** The toolbar title of a screen, by the screen's class name; "" for a screen it does not know. */
object ScreenTitleHelper {
    private val titles = mapOf("CardVisaPaymentFragment" to "Süre Uzat")

    fun getScreenTitle(screenName: String): String = titles[screenName] ?: ""
}
