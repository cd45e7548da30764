package com.symerex.passobank.UI.components

import android.app.AlertDialog
import android.content.Context

/** Shows a step's Info text until the user dismisses it. */
class ABSwitchDialog(context: Context, text: String) : AlertDialog(context) {
    init {
        setMessage(text)
        setButton(BUTTON_POSITIVE, "Tamam") { dialog, _ -> dialog.dismiss() }
    }
}
