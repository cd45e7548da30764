/*
 * Puts a label read from XML beside a SwitchCompat. A tap anywhere on the row toggles the switch,
 * and each change of state, by tap or by setCheck, goes to the one listener set through
 * setCheckStateChanged.
 */
package com.symerex.passobank.UI.components

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat

/** A labelled switch that reports each change of its state. */
class ABSwitchV2 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val switchView = SwitchCompat(context)
    private var onChanged: ((Boolean) -> Unit)? = null

    init {
        orientation = HORIZONTAL
        addView(TextView(context).apply {
            attrs?.let { text = context.obtainStyledAttributes(it, intArrayOf(android.R.attr.text)).getText(0) }
        }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(switchView)
        switchView.setOnCheckedChangeListener { _, isChecked -> onChanged?.invoke(isChecked) }
        // A row tap toggles the switch, which in turn fires the change listener.
        setOnClickListener { switchView.toggle() }
    }

    fun getCheck() = switchView.isChecked

    fun setCheck(check: Boolean) {
        switchView.isChecked = check
    }

    fun setCheckStateChanged(listener: (Boolean) -> Unit) {
        // Only one listener is kept, so a second call replaces the first.
        onChanged = listener
    }
}
