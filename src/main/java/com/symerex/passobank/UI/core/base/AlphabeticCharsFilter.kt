/*
 * Rejects a whole typed or pasted chunk when any character in it is neither a letter nor
 * whitespace; empty changes, such as deletions, pass.
 */
package com.symerex.passobank.UI.core.base

import android.text.InputFilter
import android.text.Spanned

internal object AlphabeticCharsFilter : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence {
        return if (source.isNotEmpty() && !source.matches(Regex("^[\\p{L}\\s]*$"))) {
            ""
        } else source

    }
}
