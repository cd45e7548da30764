package com.symerex.passobank.UI.components

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

/** A form row: the fields whose ParentRowId names it, side by side (weights from their style). */
class ABRowGroup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    init {
        orientation = HORIZONTAL
    }

    fun addChild(view: View) {
        (view.parent as? LinearLayout)?.removeView(view)
        addView(view)
    }

    fun removeAllChild() {
        removeAllViews()
    }
}
