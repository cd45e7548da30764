package com.symerex.passobank.UI.components

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.symerex.passobank.UI.core.base.AppTheme

/** A key on the left and its value on the right, on one line. */
class ABKeyValueTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val keyView = TextView(context).apply { setTextSize(TypedValue.COMPLEX_UNIT_SP, AppTheme.ABKeyValueTextView.DEFAULT_KEY_SIZE.toFloat()) }
    private val valueView = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, AppTheme.ABKeyValueTextView.DEFAULT_VALUE_SIZE.toFloat())
        gravity = Gravity.END
    }

    init {
        orientation = HORIZONTAL
        addView(keyView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(valueView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun setKey(key: String?) {
        keyView.text = key
    }

    fun setValue(value: String?) {
        valueView.text = value
    }

    fun setKeyColor(color: String) = keyView.setTextColor(Color.parseColor(color))

    fun setValueColor(color: String) = valueView.setTextColor(Color.parseColor(color))

    /** The font of the value, a font resource id. */
    fun setFontFamilyValue(fontId: Int) {
        valueView.typeface = ResourcesCompat.getFont(context, fontId)
    }
}
