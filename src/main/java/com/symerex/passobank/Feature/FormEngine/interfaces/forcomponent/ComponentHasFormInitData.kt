/*
 * Marks a component that takes initial data, held both as a JSON array and a raw string. It also
 * accepts initial values as a list of AdditionalInfo.
 */
package com.symerex.passobank.Feature.FormEngine.interfaces.forcomponent

import com.symerex.passobank.Feature.FormEngine.entities.AdditionalInfo
import com.google.gson.JsonArray

import java.util.ArrayList

interface ComponentHasFormInitData {
    var jsonInitialData: JsonArray?
    fun setFormInitialValue(value: ArrayList<AdditionalInfo>)
    var originalInitData: String
}
