/*
 * Editor-action listener that hides the keyboard on the IME Done action and reports it handled;
 * other actions return false and keep their default handling.
 */
package com.symerex.passobank.UI.core.base

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.symerex.passobank.UI.core.extensions.hideKeyboard

internal object HideKeyboardOnDone: TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        val isDoneAction = actionId == EditorInfo.IME_ACTION_DONE
        if (isDoneAction) {
            v.hideKeyboard()
        }

        return isDoneAction
    }
}
