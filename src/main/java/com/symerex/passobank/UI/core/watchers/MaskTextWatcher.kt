/*
 * Rebuilds the field after each edit from its digits alone, laid into the mask, and writes the
 * result back with the cursor at the end.
 */
package com.symerex.passobank.UI.core.watchers

import android.text.Editable
import android.text.TextWatcher
import com.google.android.material.textfield.TextInputEditText

/** Keeps the text in the shape of [mask]: '#' takes a digit, other characters are inserted. */
class MaskTextWatcher(private val editText: TextInputEditText, private val mask: String) : TextWatcher {
    /**
     * Guards reentry: setText fires afterTextChanged again, and that nested call returns at once
     * instead of recursing.
     */
    private var editing = false

    override fun afterTextChanged(s: Editable?) {
        if (editing || s == null || mask.isEmpty()) return
        editing = true
        val digits = s.filter { it.isDigit() }
        val out = StringBuilder()
        var i = 0
        for (m in mask) {
            // Stops at the first slot past the digits, adding no trailing literal: mask "## ##"
            // turns "123" into "12 3" and "12345" into "12 34".
            if (i >= digits.length) break
            if (m == '#') out.append(digits[i++]) else out.append(m)
        }
        if (out.toString() != s.toString()) {
            editText.setText(out)
            editText.setSelection(out.length)
        }
        editing = false
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
