/*
 * Declares a callback that receives a field name, its value and a FormEventType.
 */
package com.symerex.passobank.Feature.FormEngine.interfaces

import com.symerex.passobank.Feature.FormEngine.enums.FormEventType

interface FormComponentEventListener {
    fun onComponentEventTriggered(fieldName: String, value: String, eventType: FormEventType)
}
