/*
 * A form input that opens a single-choice dialog listing the display values of its PickerItem list
 * and records the chosen item's value and code. Every selection, whether tapped or found by code
 * lookup, goes through the onSelection callback, which updates selectedValue, selectedCode and the
 * shown text and then raises a SELECT event. Codes given through formValue or defaultValue only
 * select something once dataSet holds a matching code, so setFormInitialValue reapplies them after
 * loading items.
 */
package com.symerex.passobank.UI.components

import android.app.AlertDialog
import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.symerex.passobank.Feature.FormEngine.entities.AdditionalInfo
import com.symerex.passobank.Feature.FormEngine.enums.FormEventType
import com.symerex.passobank.Feature.FormEngine.interfaces.forcomponent.ComponentBaseInterface
import com.symerex.passobank.Feature.FormEngine.interfaces.forcomponent.ComponentHasFormInitData
import com.symerex.passobank.UI.core.base.MBaseInput
import com.symerex.passobank.UI.core.extensions.hideKeyboard
import com.symerex.passobank.UI.core.extensions.setClickListener
import com.symerex.passobank.UI.core.model.PickerItem
import com.google.gson.JsonArray

class ABListPickerDialog : MBaseInput, View.OnClickListener, ComponentHasFormInitData, ComponentBaseInterface {

    override var formValue: String
        get() = selectedCode
        set(value) {
            // The lookup runs first. The code is then stored even when no item matches, and in
            // that case the shown text and selectedValue stay unchanged.
            checkToSetData(value)
            selectedCode = value
        }

    override var originalInitData: String = ""
    override var jsonInitialData: JsonArray? = null
    override var defaultValue: String? = ""
        get() {
            return field
        }
        set(value) {
            if (value != null) checkToSetData(value)
            field = value
        }

    var selectedValue: String = ""
    var selectedCode: String = ""
    var dataSet = ArrayList<PickerItem>()
    var title: String? = "Seçiniz"
    var dialog: AlertDialog? = null
    /**
     * Both the dialog and checkToSetData only invoke this lambda, so replacing it means neither
     * path updates the selected fields or the text.
     */
    var onSelection: ((String, String) -> Unit)? = { value, code ->
        selectedValue = value
        selectedCode = code
        text = value
        componentEventListener?.onComponentEventTriggered(
            formFieldName, formValue, FormEventType.SELECT
        )
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr)

    init {
        isPicker = true
        isClickable = true
        isFocusable = false
        isLongClickAvailable = false
        setClickListener(this)
        clickListenerForEditText = {
            performClick()
        }
        isComponentEventListenerOverridden = true
    }

    override fun onClick(v: View) {
        showDialog()
    }

    fun showDialog() {
        hideKeyboard()
        // Dialog rows follow dataSet order, so the tapped position `which` indexes dataSet
        // directly.
        val choiceItems = dataSet.map { it.value }.toTypedArray()
        val dialogBuilder = AlertDialog.Builder(context)
        dialogBuilder.setTitle(title)
        dialogBuilder.setItems(choiceItems) { _, which ->
            onSelection?.invoke(dataSet[which].value, dataSet[which].code)
            // The dialog field is assigned before show(), so it is set by the time a row can be
            // tapped.
            dialog!!.dismiss()
        }
        dialog = dialogBuilder.create()
        dialog!!.show()
    }

    fun setTitleAndData(title: String, list: ArrayList<PickerItem>) {
        this.title = title
        // The list reference itself is kept, so later clear and add calls change the caller's list
        // too.
        this.dataSet = list
    }

    override fun reset() {
        super.reset()

        isComponentEventListenerEnabled = false
        text = ""
        selectedCode = ""
        selectedValue = ""
        defaultValue?.let { checkToSetData(it) }
        isComponentEventListenerEnabled = true
    }

    fun clearDataSet() {
        dataSet.clear()
        text = "Seçiniz"
        selectedValue = ""
        // An empty code skips the lookup and only clears selectedCode.
        formValue = ""
    }

    override fun setFormInitialValue(value: ArrayList<AdditionalInfo>) {
        // Empty input returns early and keeps the previous items and selection.
        if (value.isEmpty()) return

        dataSet.clear()
        value.forEach {
            // Null names or codes become empty strings. An item with an empty code can never be
            // selected by lookup.
            dataSet.add(PickerItem(it.name ?: "", it.code ?: ""))
        }
        // The current code is kept before the default is applied, so a matching current code
        // overrides the default.
        val current = formValue
        defaultValue?.let { checkToSetData(it) }
        checkToSetData(current)
    }

    fun setFormInitialValue(value: List<PickerItem>) {
        if (value.isEmpty()) return
        dataSet.clear()
        dataSet.addAll(value)
        val current = formValue
        defaultValue?.let { checkToSetData(it) }
        // For example, with default "A" and current "B" both present, A is selected first and then
        // B, so B ends up selected.
        checkToSetData(current)
    }

    private fun setSelectedValue(index: Int) {
        onSelection?.invoke(dataSet[index].value, dataSet[index].code)
    }

    // Selects the first item whose code matches the given value.
    private fun checkToSetData(valueCode: String) {
        // An empty code returns without changing anything.
        if (valueCode != "") {
            for ((index, item) in dataSet.withIndex()) {
                if (item.code == valueCode) {
                    setSelectedValue(index)
                    break
                }
            }
        }
    }

    override fun validate(): Boolean {
        // The check uses selectedValue, so a code stored through formValue that matches no item
        // still fails validation.
        if (isRequired && selectedValue.length == 0) {
            errorMessage = "Lütfen bu alanı doldurunuz."
            return false
        }
        return true
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        isClickable = enabled
    }
}
