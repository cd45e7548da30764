/*
 * Forwards field-level data requests to an optional fetch listener and writes the answers back
 * into the form views they belong to. getDynamicDataFor and fetchDataFor only pass their arguments
 * on to fetchDataListener, and do nothing when it is null. The two load methods find the field by
 * name through getFormGroupItemByName. They change its view only when the view implements the
 * interface they need.
 */
package com.symerex.passobank.Feature.FormEngine.base.core

import com.symerex.passobank.Feature.FormEngine.entities.AdditionalInfo
import com.symerex.passobank.Feature.FormEngine.interfaces.FormFetchDataListener
import com.symerex.passobank.Feature.FormEngine.interfaces.forcomponent.ComponentBaseInterface
import com.symerex.passobank.Feature.FormEngine.interfaces.forcomponent.ComponentHasFormInitData
import com.google.gson.JsonArray

open class FormGeneratorLiveDataManager : FormGeneratorStepManager() {

    internal fun getDynamicDataFor(
        fieldName: String?,
        url: String,
        parameterValue: String
    ) {
        // A null fieldName is passed on as an empty string.
        fetchDataListener?.getDynamicData(url, parameterValue, fieldName ?: "")
    }

    internal fun fetchDataFor(
        fieldName: String,
        url: String,
        parameterName: String,
        parameterValue: String,
        binderKey: String
    ) {
        fetchDataListener?.fetchData(url, parameterName, parameterValue, fieldName, binderKey)
    }

    internal fun loadDataOnFetchResponse(
        fieldName: String,
        dataList: ArrayList<AdditionalInfo> = arrayListOf(),
        jsonData: JsonArray? = null
    ) {
        val formGroupItem = getFormGroupItemByName(fieldName)
        val view = formGroupItem?.view
        // An unknown field name, or a view without init-data support, is ignored without error.
        if (formGroupItem != null && view is ComponentHasFormInitData) {
            view.setFormInitialValue(dataList)
            view.jsonInitialData = jsonData
        }
    }

    internal fun loadDataOnDynamicResponse(fieldName: String, response: String) {
        val formGroupItem = getFormGroupItemByName(fieldName)
        val view = formGroupItem?.view
        if (formGroupItem != null && view is ComponentBaseInterface) {
            view.formValue = response
        }
    }
}
