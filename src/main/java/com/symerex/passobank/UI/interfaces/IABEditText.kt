/*
 * Contract for the SDK's form fields: text, styling, length limits and error settings, with
 * defaultConfigurations() and a boolean validate() check.
 */
package com.symerex.passobank.UI.interfaces

/** A text input of the SDK's forms. */
interface IABEditText {
    var isRequired: Boolean
    var errorMessage: String
    var minLength: Int
    var errorMessageColor: Int?
    var textColor: Int?
    var fontFamily: Int
    var text: String
    var maxLength: Int?
    var inputType: Int
    val length: Int
    var textSize: Int?
    var rightIcon: Int?
    fun defaultConfigurations()
    fun validate(): Boolean
}
