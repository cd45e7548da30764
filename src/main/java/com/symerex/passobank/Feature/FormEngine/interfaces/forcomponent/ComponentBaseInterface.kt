/*
 * Defines the contract that form components implement: value, field name, placeholder, default,
 * style and nested regex rule groups, plus validity, reset, enabling and an event listener.
 * FormParameterHiddenComponent implements it. The other forcomponent interfaces add optional
 * abilities that a component can declare alongside it.
 */
package com.symerex.passobank.Feature.FormEngine.interfaces.forcomponent

import com.symerex.passobank.Feature.FormEngine.entities.MobileElementStyle
import com.symerex.passobank.Feature.FormEngine.entities.RegexItem
import com.symerex.passobank.Feature.FormEngine.interfaces.FormComponentEventListener

import java.util.ArrayList

interface ComponentBaseInterface {
    fun reset()
    var elementStyle: MobileElementStyle?
    var formValue: String
    var placeholder: String?
    var formFieldName: String
    var defaultValue: String?
    var regexItems: ArrayList<ArrayList<RegexItem>>
    fun isValid(): Boolean
    fun setValid(isValid: Boolean)
    var componentEventListener: FormComponentEventListener?
    fun setEnabled(value: Boolean)
}
