/*
 * Builds a one-line row in code: a key TextView that takes the spare width and a right-aligned
 * value TextView sized to its content. Text sizes come from AppTheme constants. The key's first
 * text is read from XML, and callers change the texts, colours and value font afterwards.
 */
package com.symerex.passobank.UI.components

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.symerex.passobank.R
import com.symerex.passobank.UI.core.base.AppTheme

/** A key on the left and its value on the right, on one line (key from the abKeyText attribute). */
class ABKeyValueTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val keyView = TextView(context).apply { setTextSize(TypedValue.COMPLEX_UNIT_SP, AppTheme.ABKeyValueTextView.DEFAULT_KEY_SIZE.toFloat()) }
    private val valueView = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, AppTheme.ABKeyValueTextView.DEFAULT_VALUE_SIZE.toFloat())
        gravity = Gravity.END
    }

    /** Callers use both forms: `value = ..` and `setValue(..)`. */
    var value: String?
        get() = valueView.text.toString()
        /**
         * The JVM name keeps this setter from clashing with setValue below, which has the same
         * signature.
         */
        @JvmName("assignValue") set(value) { valueView.text = value }

    init {
        orientation = HORIZONTAL
        // Width 0 with weight 1 lets the key fill whatever width the value leaves.
        addView(keyView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(valueView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        // The attribute is read only once, at construction, and the typed array is recycled
        // straight after.
        val array = context.obtainStyledAttributes(attrs, R.styleable.ABKeyValueTextView)
        keyView.text = array.getString(R.styleable.ABKeyValueTextView_abKeyText)
        array.recycle()
    }

    fun setKey(key: String?) {
        keyView.text = key
    }

    fun setValue(value: String?) {
        valueView.text = value
    }

    /**
     * Color.parseColor throws IllegalArgumentException on a string it cannot parse; "#FF0000"
     * works.
     */
    fun setKeyColor(color: String) = keyView.setTextColor(Color.parseColor(color))

    fun setValueColor(color: String) = valueView.setTextColor(Color.parseColor(color))

    /** The font of the value, a font resource id. */
    fun setFontFamilyValue(fontId: Int) {
        valueView.typeface = ResourcesCompat.getFont(context, fontId)
    }
}
