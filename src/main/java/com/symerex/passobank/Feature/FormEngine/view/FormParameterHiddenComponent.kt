/*
 * Provides a form component with no visible UI that only carries a value. Each constructor sets
 * visibility to GONE, isValid always returns true, and reset and setValid do nothing. Reading
 * formValue falls back to defaultValue while no value has been stored.
 */
package com.symerex.passobank.Feature.FormEngine.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import com.symerex.passobank.Feature.FormEngine.entities.MobileElementStyle
import com.symerex.passobank.Feature.FormEngine.entities.RegexItem
import com.symerex.passobank.Feature.FormEngine.interfaces.FormComponentEventListener
import com.symerex.passobank.Feature.FormEngine.interfaces.forcomponent.ComponentBaseInterface

import java.util.ArrayList

class FormParameterHiddenComponent : LinearLayout, ComponentBaseInterface {
    /**
     * All three constructors hide the view, so it starts out taking no layout space whichever
     * inflation path creates it.
     */
    constructor(context: Context) : super(context){
        visibility = GONE
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){
        visibility = GONE
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ){
        visibility = GONE
    }

    override fun reset() {
    }

    override var elementStyle: MobileElementStyle? = null
    override var formValue: String = ""
        get() {
            // An empty stored value yields defaultValue, or an empty string when that is null. For
            // example, stored "" with default "5" returns "5", while stored "7" returns "7".
            return if (field.isEmpty()) {
                defaultValue ?: ""
            } else
                field
        }

    override var placeholder: String? = ""
    override var formFieldName: String = ""
    override var regexItems: ArrayList<ArrayList<RegexItem>> = arrayListOf()
    override var defaultValue: String? = ""
    /**
     * Validation always passes, and setValid below ignores its argument, so this component never
     * reports itself invalid.
     */
    override fun isValid(): Boolean = true
    override fun setValid(isValid: Boolean) {}
    override var componentEventListener: FormComponentEventListener? = null
}
