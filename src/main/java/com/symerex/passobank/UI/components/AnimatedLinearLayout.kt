/*
 * Stacks its children vertically and fades itself in over 200 ms whenever it becomes visible.
 */
package com.symerex.passobank.UI.components

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/** A vertical group that fades in when it is shown. */
open class AnimatedLinearLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    init {
        orientation = VERTICAL
    }

    override fun setVisibility(visibility: Int) {
        // The fade starts only on a change to VISIBLE, so calling VISIBLE again does not restart
        // it.
        if (visibility == VISIBLE && this.visibility != VISIBLE) {
            alpha = 0f
            animate().alpha(1f).duration = 200
        }
        super.setVisibility(visibility)
    }
}
