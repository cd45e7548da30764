/*
 * Lookup and value-setting helpers over formGroups, configData and the optional
 * initDataController, used by the form generator subclasses above it. Searches go by group or
 * field name and return the first match in group order. checkInitData and checkConfigData read a
 * named string from their source, optionally removing it so it is applied once, and hand it to
 * setFormValue. setFormValue decides whether the string becomes structured initial data or a plain
 * default value.
 */
package com.symerex.passobank.Feature.FormEngine.base.core

import android.view.View
import android.widget.LinearLayout
import com.symerex.passobank.Feature.FormEngine.entities.AdditionalInfo
import com.symerex.passobank.Feature.FormEngine.entities.FormField
import com.symerex.passobank.Feature.FormEngine.entities.FormGroupItem
import com.symerex.passobank.Feature.FormEngine.enums.FormElementType
import com.symerex.passobank.Feature.FormEngine.interfaces.forcomponent.ComponentBaseInterface
import com.symerex.passobank.Feature.FormEngine.interfaces.forcomponent.ComponentHasFormInitData
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken

open class FormGeneratorUtils : FormGeneratorCore() {

    // Internal Functions
    internal fun hasNextFormGroup(activeIndex: Int): Boolean {
        // Only a later group whose view is VISIBLE counts; a null view, INVISIBLE or GONE does
        // not.
        return formGroups.filterIndexed { index, group ->
            index > activeIndex && group.groupView?.visibility == View.VISIBLE
        }.isNotEmpty()
    }

    internal fun isFormGroupExists(name: String): Boolean {
        return formGroups.filter { it.name == name }.isNotEmpty()
    }

    /**
     * An unknown name yields 0, the same as the first group, so isFormGroupExists is needed to
     * tell the two cases apart.
     */
    internal fun getFormGroupIndexByName(name: String): Int {
        formGroups.forEachIndexed { index, item ->
            item.apply {
                if (this.name == name)
                    return index
            }
        }
        return 0
    }

    /**
     * When the same field name appears more than once, the first match across groups in order is
     * returned.
     */
    internal fun getFormGroupItemByName(fieldName: String): FormGroupItem? {
        formGroups.forEach {
            it.formGroupItems.forEach { formItem ->
                if (formItem.field.name == fieldName)
                    return formItem
            }
        }
        return null
    }

    internal fun getNextFocusableFormGroupItemByName(fieldName: String): FormGroupItem? {
        formGroups.forEach { group ->
            val indexOfCurrentField = group.formGroupItems.indexOfFirst { it.field.name == fieldName }
            // A group that lacks the field, or holds it as its last item, is skipped, and the
            // search goes on in later groups.
            if (indexOfCurrentField == -1 || indexOfCurrentField == group.formGroupItems.lastIndex) return@forEach

            val next = group.formGroupItems.subList(indexOfCurrentField+1, group.formGroupItems.size)
            // The answer comes from the first group where the field has later items; if none of
            // those is focusable, null is returned without looking further.
            return getFirstFocusableElementFrom(next) ?: return null
        }
        return null
    }

    private fun getFirstFocusableElementFrom(elements: List<FormGroupItem>): FormGroupItem? {
        elements.forEach {
            val mobilElement = it.field.mobilElement
            // Items with no element type, horizontal groups and parameter items are skipped as
            // unfocusable.
            if (mobilElement != null &&
                mobilElement != FormElementType.HORIZONTAL_GROUP.value &&
                mobilElement != FormElementType.PARAMETER.value) {
                return it
            }
        }
        return null
    }

    internal fun getButtonCount(fields: Collection<FormField>, formGroupTitle: String): Int {
        // A null group title counts as empty, so passing "" counts buttons in fields that have no
        // title.
        return fields.count {
            it.formGroupTitle.orEmpty() == formGroupTitle  &&
                it.mobilElement == FormElementType.BUTTON.value
        }
    }

    internal fun checkInitData(
        name: String,
        view: ComponentBaseInterface,
        forInitData: Boolean = false,
        removeValue: Boolean = false
    ) {
        initDataController?.let {
            if (it.getInitData().containsKey(name)) {
                // With removeValue the entry is taken out, so a second call finds nothing; a value
                // that is not a String gives null and nothing is set.
                val value = (if (removeValue) it.getInitData().remove(name) else it.getInitData()[name]) as? String
                setFormValue(view, value ?: return, forInitData)
            }
        }
    }

    internal fun checkConfigData(
        name: String,
        view: ComponentBaseInterface,
        forInitData: Boolean = false,
        removeValue: Boolean = false
    ) {
        // Same rules as checkInitData, but read from configData, which setConfigData fills.
        if (configData.containsKey(name)) {
            val value = (if (removeValue) configData.remove(name) else configData[name]) as? String
            setFormValue(view, value ?: return, forInitData)
        }
    }

    // Get Layout Params
    internal fun getLayoutParams(
        matchParentWidth: Boolean,
        matchParentHeight: Boolean
    ): LinearLayout.LayoutParams {
        return LinearLayout.LayoutParams(
            if (matchParentWidth) LinearLayout.LayoutParams.MATCH_PARENT else LinearLayout.LayoutParams.WRAP_CONTENT,
            if (matchParentHeight) LinearLayout.LayoutParams.MATCH_PARENT else LinearLayout.LayoutParams.WRAP_CONTENT
        )
    }

    internal fun setFormValue(
        view: ComponentBaseInterface,
        value: String,
        forInitData: Boolean
    ) {
        // For an init-data component with forInitData, "[{...}]" sets both the AdditionalInfo list
        // and the raw array. Text that is not a JSON array fails the parse or the cast, lands in
        // the catch and is kept as originalInitData. Every other case sets defaultValue.
        if (view is ComponentHasFormInitData && forInitData) {
            try {
                val jsonElement = JsonParser().parse(value) as JsonArray
                val additionalInfoList =
                    Gson().fromJson<ArrayList<AdditionalInfo>>(
                        value,
                        object : TypeToken<ArrayList<AdditionalInfo>>() {}.type
                    )

                if (additionalInfoList != null) {
                    view.setFormInitialValue(additionalInfoList)
                    view.jsonInitialData = jsonElement
                }
            } catch (e: Exception) {
                view.originalInitData = value
            }
        } else
            view.defaultValue = value
    }
    
    fun setConfigData(data: HashMap<String, String>) {
        // Clearing first means keys missing from data are dropped, not kept from an earlier call.
        this.configData.clear()
        this.configData.putAll(data)
    }
}
