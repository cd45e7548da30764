/*
 * Validates form groups and collects their values into one JSON request body before moving to the
 * next step. onNextStepClicked runs every group through isFieldsValid, which fills a shared
 * JsonObject through addParameter. It then checks the half-required components. Only when both
 * checks pass is formStepListener notified with the body. A data name that repeats becomes a JSON
 * array rather than overwriting the earlier value.
 */
package com.symerex.passobank.Feature.FormEngine.base.core

import android.view.View
import com.symerex.passobank.Feature.FormEngine.entities.FormGroup
import com.symerex.passobank.Feature.FormEngine.interfaces.FormStepListener
import com.symerex.passobank.Feature.FormEngine.interfaces.forcomponent.ComponentBaseInterface
import com.symerex.passobank.Feature.FormEngine.interfaces.forcomponent.ComponentCanAddCustomParameter
import com.symerex.passobank.Feature.FormEngine.interfaces.forcomponent.ComponentIsHalfRequired
import com.symerex.passobank.Feature.FormEngine.view.FormParameterHiddenComponent
import com.google.gson.JsonArray
import com.google.gson.JsonObject

open class FormGeneratorStepManager : FormGeneratorUtils(),
    FormStepListener {

    //region field validation and parameter generation and get http parameters  process
    internal fun isFieldsValid(
        formGroup: FormGroup,
        parameters: JsonObject? = null
    ): Boolean {
        // Starts true and turns false at the first invalid visible component, so a group with no
        // items counts as valid.
        var valid = true
        formGroup.formGroupItems.forEach {

            val view = it.view
            // Hidden parameter components add their value to the body but are never validated.
            if (view is FormParameterHiddenComponent) {
                parameters?.let { json ->
                    addParameter(json, it.field.dataName ?: "", view.formValue)
                }

            } else if (view is ComponentBaseInterface) {
                // GONE components neither add parameters nor take part in validation, while
                // INVISIBLE ones still do both.
                if (view.visibility != View.GONE) {

                    parameters?.let { json ->
                        if (view is ComponentCanAddCustomParameter) {
                            view.generateComponentParameters(json)
                        } else {
                            addParameter(json, it.field.dataName ?: "", view.formValue)
                        }
                    }

                    // After valid turns false, isValid is still called on each remaining
                    // component, so every field can show its own error state instead of stopping
                    // at the first.
                    if (valid)
                        valid = view.isValid()
                    else
                        view.isValid()

                }
            }
        }
        return valid
    }

    private fun addParameter(parameters: JsonObject, dataName: String, value: String?) {
        // Empty and single-space names are dropped. Adding a="1" and then a="2" gives
        // {"a":["1","2"]}, and a third value is appended to that array.
        if (dataName != "" && dataName != " ")
            if (parameters.has(dataName)) {

                val element = parameters[dataName]
                if (element is JsonArray)
                    parameters.getAsJsonArray(dataName).add(value)
                else {

                    val jsonArray = JsonArray()
                    // The existing value goes in as it is stored, so a JSON null stays null.
                    jsonArray.add(element)
                    jsonArray.add(value)
                    parameters.add(dataName, jsonArray)
                }

            } else
                parameters.addProperty(dataName, value)
    }


    /**
     * The body is ignored here; onNextClicked is reached through the inheritance chain.
     */
    override fun goNextStep(body: JsonObject) {
        onNextClicked()
    }

    open fun onNextStepClicked() {
        hideKeyboard()

        val body = JsonObject()
        formGroups.forEach {
            // The first invalid group ends the method, so later groups are not validated and the
            // partly filled body is discarded without notifying the listener.
            if (!isFieldsValid(it, body)) return
        }
        formGroups.forEach { group ->
            group.formGroupItems.forEach { item ->
                val componentHalfRequired = (item.view) as? ComponentIsHalfRequired
                // Any half-required component that reports true stops the step from advancing.
                if (componentHalfRequired?.checkHalfRequiredState() == true) return
            }
        }
        formStepListener?.goNextStep(body)
    }

    //endregion


    override fun repeatLastStep() {
        formStepListener?.repeatLastStep()
    }
}
