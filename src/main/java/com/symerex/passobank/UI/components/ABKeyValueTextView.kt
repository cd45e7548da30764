package com.symerex.passobank.UI.components

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.symerex.passobank.R
import com.symerex.passobank.UI.core.base.AppTheme

/** A row with a key on the left and its value on the right (key from the abKeyText attribute). */
class ABKeyValueTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val keyView = TextView(context)
    private val valueView = TextView(context)

    var key: String?
        get() = keyView.text.toString()
        set(value) { keyView.text = value }

    var value: String?
        get() = valueView.text.toString()
        set(value) { valueView.text = value }

    init {
        orientation = HORIZONTAL
        keyView.textSize = AppTheme.ABKeyValueTextView.DEFAULT_KEY_SIZE.toFloat()
        valueView.textSize = AppTheme.ABKeyValueTextView.DEFAULT_VALUE_SIZE.toFloat()
        valueView.gravity = Gravity.END
        addView(keyView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(valueView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        val array = context.obtainStyledAttributes(attrs, R.styleable.ABKeyValueTextView)
        key = array.getString(R.styleable.ABKeyValueTextView_abKeyText)
        array.recycle()
    }
}
