/*
 * Two form-engine components that implement ComponentBaseInterface without validating: isValid is
 * always true, and reset and setValid do nothing. The button sends its field name and stored value
 * to the event listener when tapped. The label's text follows its default value, its placeholder
 * or a written form value, whichever was set last.
 */
package com.symerex.passobank.UI.components

import android.content.Context
import android.view.Gravity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import com.symerex.passobank.Feature.FormEngine.entities.MobileElementStyle
import com.symerex.passobank.Feature.FormEngine.entities.RegexItem
import com.symerex.passobank.Feature.FormEngine.enums.FormEventType
import com.symerex.passobank.Feature.FormEngine.interfaces.FormComponentEventListener
import com.symerex.passobank.Feature.FormEngine.interfaces.forcomponent.ComponentBaseInterface
import com.symerex.passobank.UI.core.extensions.applyStyle

/** A form's button (element "button"): its title is its text; a tap raises CLICK, whose relations move the form on. */
class ABFormButton(context: Context) : AppCompatButton(context), ComponentBaseInterface {
    override var elementStyle: MobileElementStyle? = null
    /**
     * A stored field that is not tied to the button's text, and it is sent unchanged with each
     * CLICK.
     */
    override var formValue: String = ""
    /**
     * The placeholder is the button's text, so setting it retitles the button.
     */
    override var placeholder: String?
        get() = text.toString()
        set(value) { text = value }
    override var formFieldName: String = ""
    override var defaultValue: String? = ""
    override var regexItems: ArrayList<ArrayList<RegexItem>> = arrayListOf()
    override var componentEventListener: FormComponentEventListener? = null

    init {
        // Reads formFieldName and formValue at tap time, and with no listener set a tap does
        // nothing.
        setOnClickListener { componentEventListener?.onComponentEventTriggered(formFieldName, formValue, FormEventType.CLICK) }
    }

    override fun reset() {}
    /**
     * A button holds no input, so it always passes validation.
     */
    override fun isValid() = true
    override fun setValid(isValid: Boolean) {}
}

/** A form's read-only text (element "label"): shows its default value, else its title. */
class ABFormLabel(context: Context) : AppCompatTextView(context), ComponentBaseInterface {
    override var elementStyle: MobileElementStyle? = null
        set(value) {
            field = value
            // Styling happens on assignment, and clearing the style passes null to applyStyle.
            applyStyle(value)
        }
    /**
     * The value is the visible text, so setting the default value also changes the form value.
     */
    override var formValue: String
        get() = text.toString()
        set(value) { text = value }
    override var placeholder: String? = null
        set(value) {
            field = value
            // Shown only while the label is empty, so a placeholder never covers a value that is
            // already shown.
            if (text.isNullOrEmpty()) text = value
        }
    override var formFieldName: String = ""
    override var defaultValue: String? = ""
        set(value) {
            field = value
            // A null default falls back to the placeholder, but an empty string stays empty.
            text = value ?: placeholder
        }
    override var regexItems: ArrayList<ArrayList<RegexItem>> = arrayListOf()
    override var componentEventListener: FormComponentEventListener? = null

    init {
        gravity = Gravity.CENTER_VERTICAL
    }

    override fun reset() {}
    override fun isValid() = true
    override fun setValid(isValid: Boolean) {}
}
