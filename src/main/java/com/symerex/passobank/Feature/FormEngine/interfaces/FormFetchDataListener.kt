/*
 * Declares requests to load URL data for a named field, with optional parameter and binder key.
 */
package com.symerex.passobank.Feature.FormEngine.interfaces

interface FormFetchDataListener {
    fun fetchData(
        url: String,
        parameterName: String = "",
        parameterValue: String = "",
        fieldName: String,
        binderKey: String? = null
    )

    fun getDynamicData(url: String, parameterValue: String = "", fieldName: String)

}
