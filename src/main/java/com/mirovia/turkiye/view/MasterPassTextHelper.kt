/*
 * Reads an MPText's text without the spaces that format it ("5555 4444 ..." gives "55554444...").
 */
package com.mirovia.turkiye.view

class MasterPassTextHelper {
    fun getText(mpText: MPText): String = mpText.text.toString().filter { !it.isWhitespace() }
}
