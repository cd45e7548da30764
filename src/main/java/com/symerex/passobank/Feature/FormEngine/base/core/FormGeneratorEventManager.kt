/*
 * Turns component events into form behaviour by evaluating the relation rules attached to the
 * changed field and applying their actions to other fields. Control runs from
 * onComponentEventTriggered to checkRelations, then to an operator-specific check, then to
 * processAction, and finally to applyActionToFormGroupItem, which changes views or calls the host.
 * Every step reads the shared formGroups list and the inherited name lookups. CHANGE events can
 * also move keyboard focus, and SELECT events also start data-binder fetches. checkAllRelations
 * evaluates every field once with isInitial set, which is passed through the ALWAYS path.
 */
package com.symerex.passobank.Feature.FormEngine.base.core

import android.view.View
import com.symerex.passobank.Feature.FormEngine.entities.FormAction
import com.symerex.passobank.Feature.FormEngine.entities.FormGroupItem
import com.symerex.passobank.Feature.FormEngine.entities.InitialData
import com.symerex.passobank.Feature.FormEngine.enums.FormActionType
import com.symerex.passobank.Feature.FormEngine.enums.FormEventType
import com.symerex.passobank.Feature.FormEngine.enums.FormOperatorType
import com.symerex.passobank.Feature.FormEngine.interfaces.FormComponentEventListener
import com.symerex.passobank.Feature.FormEngine.interfaces.forcomponent.ComponentBaseInterface
import com.symerex.passobank.Feature.FormEngine.interfaces.forcomponent.ComponentHasFormInitData
import com.symerex.passobank.Feature.FormEngine.interfaces.forcomponent.CustomMethodResultListener
import com.symerex.passobank.UI.core.base.MBaseInput
import com.symerex.passobank.UI.core.extensions.showKeyboard
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

open class FormGeneratorEventManager : FormGeneratorLiveDataManager(), FormComponentEventListener {


    /**
     * Only CLICK, CHANGE, CHECK and SELECT are handled; any other event type is ignored. A CLICK
     * re-evaluates relations with an empty passed value, so the component's current value is used
     * if it has one.
     */
    override fun onComponentEventTriggered(fieldName: String, value: String, eventType: FormEventType) {
        when (eventType) {
            FormEventType.CLICK -> checkRelations(fieldName)
            FormEventType.CHANGE -> {
                checkRelations(fieldName, value)
                checkNextFocus(fieldName, value)
            }
            FormEventType.CHECK -> checkRelations(fieldName, value)
            FormEventType.SELECT -> {
                checkRelations(fieldName, value)
                checkAllDataBinders(fieldName, value)
            }

            else -> {}
        }
    }

    /**
     * Auto-advances within a row: when a row field's value reaches its style's maxLength, the
     * keyboard moves to the next focusable item, but only if that item also belongs to a row and
     * has a view. For example, with maxLength 4, typing "1234" gives length 4 >= 4 and moves
     * focus.
     */
    private fun checkNextFocus(fieldName: String, formValue: String = "") {
        getFormGroupItemByName(fieldName)?.let { changedFormGroupItem ->
            val parentRowId = changedFormGroupItem.field.parentRowId
            // Fields that are not in a row never trigger a focus move.
            if (parentRowId.isNullOrEmpty()) return
            val component = changedFormGroupItem.view
            if (component is ComponentBaseInterface) {
                component.elementStyle?.maxLength?.toInt()?.let {
                    if (formValue.length >= it) {
                        getNextFocusableFormGroupItemByName(fieldName)?.let {
                            if (it.field.parentRowId.isNullOrBlank().not()) {
                                if (it.view != null) {
                                    if (it.view is MBaseInput)
                                        (it.view as MBaseInput).showKeyboard()
                                    return
                                }
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Missing names and defaults become empty strings, and isInitial true stops ALWAYS actions
     * from firing NEXT or NEXT_STEP during this pass.
     */
    fun checkAllRelations() {
        for (formGroup in formGroups) {
            for (formGroupItem in formGroup.formGroupItems) {
                checkRelations(formGroupItem.field.name ?: "", formGroupItem.field.defaultValue ?: "", true)
            }
        }
    }

    /**
     * Relations are evaluated only when the field's view is a ComponentBaseInterface. Actions
     * whose operator type is not EQUAL, NOT_EQUAL or ALWAYS are skipped.
     */
    private fun checkRelations(fieldName: String, defaultValue: String = "", isInitial: Boolean = false) {
        getFormGroupItemByName(fieldName)?.let { changedFormGroupItem ->

            // Get value from Component
            val changedValue = getValueFromComponent(changedFormGroupItem, defaultValue)

            // Get Field Relations Parts
            val relations = changedFormGroupItem.field.relations
            if (relations?.isEmpty() == false && changedFormGroupItem.view is ComponentBaseInterface) {
                for (relation in relations) {
                    for (formAction in relation.actions) {
                        if (formAction.operatorType == FormOperatorType.EQUAL.value) {
                            checkEqualAction(
                                formAction,
                                changedValue,
                                relation.condition ?: ""
                            )
                        } else if (formAction.operatorType == FormOperatorType.NOT_EQUAL.value) {
                            checkNotEqualAction(
                                formAction,
                                changedValue,
                                relation.condition ?: ""
                            )
                        } else if (formAction.operatorType == FormOperatorType.ALWAYS.value) {
                            checkAlwaysAction(formAction, changedValue, changedFormGroupItem.view, isInitial)
                        }
                    }
                }
            }

        }
    }

    /**
     * The condition is a pipe-separated list of accepted values, and the action runs once at the
     * first match. For example, the condition "A|B" with value "B" runs it. Only the action is
     * passed on, so condition and fieldValue keep their defaults and isInitial is false.
     */
    private fun checkEqualAction(action: FormAction, changedValue: String, conditions: String) {
        for (condition in conditions.split("|")) {
            if (condition == changedValue) { processAction(action); break }
        }
    }

    /**
     * This is the inverse of the equal check: a match with any listed value suppresses the action.
     * For example, "A|B" with value "C" runs it. An empty condition splits to a single "", so it
     * blocks only an empty value.
     */
    private fun checkNotEqualAction(
        action: FormAction,
        changedValue: String,
        conditions: String
    ) {
        for (condition in conditions.split("|")) {
            if (condition == changedValue) {
                return
            }
        }

        processAction(action)
    }

    /**
     * When the view carries JSON init data and the action names a fieldValue, the value is
     * resolved from that JSON instead. The return means the generic path is skipped even when
     * jsonInitialData is null.
     */
    private fun checkAlwaysAction(action: FormAction, changedValue: String, view: View?, isInitial: Boolean = false) {
        if (view is ComponentHasFormInitData && action.fieldValue != null) {
            view.jsonInitialData?.let {
                checkSpecialJsonDataAction(action, changedValue, it, isInitial)
            }
            return
        }
        processAction(action, condition = "", fieldValue = action.fieldValue, isInitial = isInitial)
    }

    /**
     * Each JSON object whose "Code" equals the changed value and that has a property named by
     * action.fieldValue fires the action with that property's string. For example, with fieldValue
     * "Rate", the changed value "X" and the item {"Code":"X","Rate":"5"}, the action gets "5".
     * Several matching items fire it several times.
     */
    private fun checkSpecialJsonDataAction(
        action: FormAction,
        changedValue: String,
        jsonInitialData: JsonArray,
        isInitial: Boolean = false
    ) {
        for (mobileItem in jsonInitialData) {
            if (mobileItem is JsonObject) {
                if (mobileItem.get("Code").asString == changedValue && mobileItem.has(action.fieldValue)) {
                    processAction(action, condition = "", fieldValue = mobileItem.get(action.fieldValue).asString, isInitial = isInitial)
                }
            }
        }
    }

    /**
     * An empty component value falls back to the passed default, so a cleared field is evaluated
     * as if it held its default.
     */
    private fun getValueFromComponent(
        changedFormGroupItem: FormGroupItem,
        defaultValue: String
    ): String {
        val component = changedFormGroupItem.view
        return if (component is ComponentBaseInterface && component.formValue.length > 0) {
            component.formValue
        } else {
            defaultValue
        }
    }

    /**
     * For a non-empty selection, scans every item's data binder. The binder's parentItem is parsed
     * as a JSON list of InitialData, and each entry naming the changed field triggers a fetch for
     * the binder's own field. That fetch receives the entry's parameter, the selected value and
     * the binderKey. The list is parsed again for each item on every selection.
     */
    private fun checkAllDataBinders(fieldName: String, value: String) {
        if (value.length > 0) {
            for (formGroup in formGroups) {
                for (item in formGroup.formGroupItems) {
                    val dataBinder = item.field.dataBinder
                    if (dataBinder != null) {
                        val parentItem = dataBinder.parentItem
                        if (parentItem != null) {
                            // A TypeToken is needed because the list's element type is erased at
                            // runtime, and Gson needs it to build InitialData objects.
                            val type = object :
                                TypeToken<ArrayList<InitialData>?>() {}.type
                            val initialDataList =
                                Gson().fromJson<ArrayList<InitialData>>(parentItem, type)
                            initialDataList?.let {
                                for (initialData in it) {
                                    if (initialData.name == fieldName) {
                                        dataBinder.mobileSdkBinder?.let {
                                            fetchDataFor(
                                                item.field.name ?: "",
                                                it,
                                                initialData.parameter ?: "",
                                                value,
                                                dataBinder.binderKey ?: ""
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Without formKeys the action is applied with no target and with action.fieldValue, so only
     * types that need no target view have any effect.
     */
    private fun processAction(
        action: FormAction,
        condition: String? = null,
        fieldValue: String? = null,
        isInitial: Boolean = false
    ) {
        if (action.formKeys.isNullOrEmpty()) {
            applyActionToFormGroupItem(null, action.actionType, action.fieldValue, condition = condition, isInitial = isInitial)
            return
        }

        // Target keys are pipe-separated, and names with no matching item are skipped. A supplied
        // fieldValue, such as one resolved from JSON, overrides the action's own value.
        for (targetFieldName in action.formKeys!!.split("|")) {
            getFormGroupItemByName(targetFieldName)?.let {
                applyActionToFormGroupItem(
                    it,
                    action.actionType,
                    fieldValue ?: action.fieldValue,
                    condition = condition,
                    isInitial = isInitial
                )
            }
        }
    }


    /**
     * An actionType that matches no branch, including null, does nothing. A null target makes the
     * view-based branches no-ops.
     */
    private fun applyActionToFormGroupItem(
        targetFormGroupItem: FormGroupItem? = null,
        actionType: String?,
        fieldValue: String?,
        condition: String? = null,
        isInitial: Boolean = false
    ) {
        // Apply the changes to the field
        when (actionType) {
            FormActionType.SHOW.value -> {
                targetFormGroupItem?.view?.visibility = View.VISIBLE
                // Group visibility depends on how many items are visible, so it is recomputed
                // after every show or hide.
                checkGroupItemCounts()
            }
            FormActionType.HIDE.value -> {
                targetFormGroupItem?.view?.visibility = View.GONE
                checkGroupItemCounts()
            }
            // Navigation is suppressed while relations are evaluated on the initial pass.
            FormActionType.NEXT_STEP.value -> { if (!isInitial) onNextStepClicked() }
            FormActionType.NEXT.value -> { if (!isInitial) onNextClicked() }
            FormActionType.RESET.value -> {
                val component = targetFormGroupItem?.view
                if (component is ComponentBaseInterface)
                    component.reset()
            }
            FormActionType.SET_VALUE.value -> {
                val component = targetFormGroupItem?.view
                if (component is ComponentBaseInterface)
                    component.defaultValue = fieldValue
            }
            // Passes the target's name, which can be null when there is no target, together with
            // the value and the condition to the dynamic-data loader.
            FormActionType.SET_VALUE_DYNAMIC.value -> {
                val fieldName = targetFormGroupItem?.field?.name
                getDynamicDataFor(fieldName, fieldValue ?: "", condition ?: "")
            }
            // This branch behaves exactly like SET_VALUE and assigns the resolved fieldValue as
            // the component's default.
            FormActionType.SET_VALUE_WITH_BINDER.value -> {
                val component = targetFormGroupItem?.view
                if (component is ComponentBaseInterface)
                    component.defaultValue = fieldValue
            }
            // The host receives fieldValue and condition; any result sent back is written into the
            // target's formValue if the view is a component. Nothing runs without a target view or
            // a host.
            FormActionType.CUSTOM_METHOD.value -> {
                targetFormGroupItem?.view?.let { view ->
                    formHostInterface?.runCustomMethod(
                        fieldValue ?: "",
                        condition ?: "",
                        object : CustomMethodResultListener {
                            override fun onResult(value: String) {
                                value?.let { resultValue ->
                                    if (view is ComponentBaseInterface) {
                                        view.formValue = resultValue
                                    }
                                }
                            }
                        })
                }
            }
            FormActionType.ENABLE.value -> {
                val component = targetFormGroupItem?.view
                if (component is ComponentBaseInterface)
                    component.isEnabled = true
            }
            FormActionType.DISABLE.value -> {
                val component = targetFormGroupItem?.view
                if (component is ComponentBaseInterface)
                    component.isEnabled = false
            }
        }
    }

    /**
     * A group stays visible only while more than one of its items is visible. For example, a group
     * with one visible item and two hidden ones is set to GONE.
     */
    private fun checkGroupItemCounts() {
        for (formGroup in formGroups) {
            var visibleItemCount = formGroup.formGroupItems.count { it.view?.visibility == View.VISIBLE }
            if (visibleItemCount > 1) {
                formGroup.groupView?.visibility = View.VISIBLE
            } else {
                formGroup.groupView?.visibility = View.GONE
            }
        }
    }

}
