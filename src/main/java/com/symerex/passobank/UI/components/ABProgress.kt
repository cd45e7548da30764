package com.symerex.passobank.UI.components

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ProgressBar

/** A spinner over the screen that blocks touches while a request runs. */
class ABProgress(context: Context) : Dialog(context) {

    init {
        setCancelable(false)
        setContentView(ProgressBar(context))
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /** Dismisses rather than hides, so the window does not leak. */
    override fun hide() = dismiss()
}
