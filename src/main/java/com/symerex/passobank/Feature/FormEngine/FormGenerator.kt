/*
 * Builds form views by delegating to one of two generators, accordion or horizontal, chosen by
 * formType at the moment of each call. Each listener, host and init-data setter is copied onto
 * both generators, so switching formType keeps them wired. Every method rereads formType, so it
 * should stay the same between generateForm and later data loads or focus calls; otherwise those
 * calls reach the generator that did not build the shown form.
 */
package com.symerex.passobank.Feature.FormEngine

import android.content.Context
import android.view.View

import com.symerex.passobank.Feature.FormEngine.entities.AdditionalInfo
import com.symerex.passobank.Feature.FormEngine.entities.FormField
import com.symerex.passobank.Feature.FormEngine.enums.FormType
import com.symerex.passobank.Feature.FormEngine.generators.AccordionGenerator
import com.symerex.passobank.Feature.FormEngine.generators.HorizontalGenerator
import com.symerex.passobank.Feature.FormEngine.interfaces.FormFetchDataListener
import com.symerex.passobank.Feature.FormEngine.interfaces.FormHostInterface
import com.symerex.passobank.Feature.FormEngine.interfaces.FormStepListener
import com.symerex.passobank.Feature.FormEngine.interfaces.InitDataController
import com.google.gson.JsonArray

import java.util.ArrayList
import java.util.HashMap

class FormGenerator(context: Context) {

    private val accordionGenerator = AccordionGenerator(context)
    private val horizontalGenerator = HorizontalGenerator(context)
    /**
     * This is read on every call rather than fixed at construction; ACCORDION is used until a
     * caller changes it.
     */
    var formType = FormType.ACCORDION

    fun setStepListener(stepListener: FormStepListener) {
        accordionGenerator.formStepListener = stepListener
        horizontalGenerator.formStepListener = stepListener
    }

    fun setFetchDataListener(fetchDataListener: FormFetchDataListener){
        accordionGenerator.fetchDataListener = fetchDataListener
        horizontalGenerator.fetchDataListener = fetchDataListener
    }

    fun setHostInterface(formHostInterface: FormHostInterface){
        accordionGenerator.formHostInterface = formHostInterface
        horizontalGenerator.formHostInterface = formHostInterface
    }

    fun setInitDataController(initDataController: InitDataController){
        accordionGenerator.initDataController = initDataController
        horizontalGenerator.initDataController = initDataController
    }

    /**
     * Returns the root view built by the selected generator; both heights are passed through
     * unchanged.
     */
    fun generateForm(fields: Collection<FormField>, configData: HashMap<String, String>, containerHeight: Int, formHeaderHeight: Int): View {
        return when (formType) {
            FormType.ACCORDION -> accordionGenerator.generateForm(fields, configData, containerHeight, formHeaderHeight)
            FormType.HORIZONTAL -> horizontalGenerator.generateForm(fields, configData, containerHeight, formHeaderHeight)
        }
    }

    /**
     * The defaults let callers supply only a list or only JSON, falling back to an empty list and
     * a null array.
     */
    fun loadDataOnFetchResponse(fieldName: String, dataList: ArrayList<AdditionalInfo> = arrayListOf<AdditionalInfo>(), jsonData: JsonArray? = null){
        when (formType) {
            FormType.ACCORDION -> accordionGenerator.loadDataOnFetchResponse(fieldName, dataList, jsonData)
            FormType.HORIZONTAL -> horizontalGenerator.loadDataOnFetchResponse(fieldName, dataList, jsonData)
        }
    }

    fun loadDataOnDynamicResponse(fieldName: String, response: String?){
        when (formType) {
            // A null response is passed on as an empty string, so the generators never receive
            // null here.
            FormType.ACCORDION -> accordionGenerator.loadDataOnDynamicResponse(fieldName, response ?: "" )
            FormType.HORIZONTAL -> horizontalGenerator.loadDataOnDynamicResponse(fieldName, response ?: "")
        }
    }

    fun focusOnFirstSection(){
        // Any formType other than ACCORDION goes to the horizontal generator.
        if (formType == FormType.ACCORDION) accordionGenerator.focusOnFirstSection() else horizontalGenerator.focusOnFirstSection()
    }
}
