/*
 * Extends the Material text input layout so border, hint and helper colours are set from colour
 * resource ids, and one stroke colour covers every box state. Errors appear as helper text with
 * the error border, and clearError restores the default border. The two overrides write the
 * parent's private fields by reflection before calling the parent setters.
 */
package com.symerex.passobank.UI.core.base

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import com.symerex.passobank.R
import com.symerex.passobank.UI.core.extensions.getColor
import com.symerex.passobank.UI.core.extensions.getColorStateList
import com.google.android.material.textfield.TextInputLayout

class MTextInputLayout : TextInputLayout {
    /**
     * Holds a colour resource id, not a colour value; it is resolved only when error is assigned.
     */
    var errorBorderColor: Int = R.color.textinput_errorcolor

    /**
     * Assigning any value, even an empty string, switches the border to errorBorderColor; the text
     * goes to helper text, not the parent's error slot.
     */
    var error: String = ""
        set(value) {
            field = value
            helperText = value
            setBorderColor(errorBorderColor)
        }

    /**
     * The setter takes a colour resource id, but the getter returns the resolved helper text
     * colour, so a value read here cannot be passed back in. Null clears the helper colour list.
     */
    var errorColor: Int?
        get() {
            return helperTextCurrentTextColor
        }
        set(value) {
            var colorList: ColorStateList? = null
            if (value != null) {
                colorList = value.getColorStateList(resources)
            }

            setHelperTextColor(colorList)
        }

    var hintColor: Int?
        get() {
            return getHintTextColor()?.defaultColor
        }
        set(value) {
            var colorList: ColorStateList? = null
            if (value != null) {
                colorList = value.getColorStateList(resources)
            }

            setHintTextColor(colorList)
        }

    /**
     * Also a resource id; assigning it repaints the border at once, unlike errorBorderColor.
     */
    var defaultBorderColor: Int = R.color.textinput_boxstrokecolor
        set(value) {
            field = value
            setBorderColor(value)
        }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Property initializers above run before this block, so defaultBorderColor already holds its
     * resource id.
     */
    init {
        setBorderColor(defaultBorderColor)

        errorColor = R.color.textinput_errorcolor
        hintColor = R.color.base_hint_color_state_list
    }

    private fun getBorderColor(): Int? {
        return boxStrokeColor
    }

    private fun setBorderColor(value: Int?) {
        if (value != null) {
            boxStrokeColor = value.getColor(resources)
        }
    }

    /**
     * True for any end icon mode other than none, not only the custom one.
     */
    fun isPicker(): Boolean {
        return endIconMode != END_ICON_NONE
    }

    fun setPicker(value: Boolean) {
        endIconMode = if(value) END_ICON_CUSTOM else END_ICON_NONE
    }

    fun clearError() {
        // The error setter paints the error border, so the default must be reapplied after it.
        error = ""
        setBorderColor(defaultBorderColor)
    }

    // Forces the same stroke color for every box state through the private fields
    override fun setBoxStrokeColor(boxStrokeColor: Int) {
        // getDeclaredField throws NoSuchFieldException if the Material library has no field with
        // this exact name.
        val focusedField = TextInputLayout::class.java.getDeclaredField("focusedStrokeColor")
        val defaultStrokeColorField = TextInputLayout::class.java.getDeclaredField("defaultStrokeColor")
        val disabledColorField = TextInputLayout::class.java.getDeclaredField("disabledColor")
        val hoverColorField = TextInputLayout::class.java.getDeclaredField("hoveredStrokeColor")
        focusedField.isAccessible = true
        defaultStrokeColorField.isAccessible = true
        disabledColorField.isAccessible = true
        hoverColorField.isAccessible = true
        focusedField[this] = boxStrokeColor
        defaultStrokeColorField[this] = boxStrokeColor
        disabledColorField[this] = boxStrokeColor
        hoverColorField[this] = boxStrokeColor
        // Fields are written first so the parent's own stroke update uses the forced colour.
        super.setBoxStrokeColor(boxStrokeColor)
        refreshDrawableState()
    }


    // Sets the focused and default hint colors through the private fields and refreshes the label
    override fun setHintTextColor(hintTextColor: ColorStateList?) {
        val focusedColorField = TextInputLayout::class.java.getDeclaredField("focusedTextColor")
        val hintColorField = TextInputLayout::class.java.getDeclaredField("defaultHintTextColor")
        focusedColorField.isAccessible = true
        hintColorField.isAccessible = true
        focusedColorField[this] = hintTextColor
        hintColorField[this] = hintTextColor
        // Also runs on every construction, since init assigns hintColor.
        val updateLabelStateMethod = TextInputLayout::class.java.getDeclaredMethod("updateLabelState", java.lang.Boolean.TYPE)
        updateLabelStateMethod.isAccessible = true
        updateLabelStateMethod.invoke(this, true)
        super.setHintTextColor(hintTextColor)
    }


}
