/*
 * Inflates a layout with a hint view and a value view, and a tap on the row shows an AlertDialog
 * listing each item's value. Callers supply the title and items with setTitleAndData. Choosing a
 * row, or calling setSelectedValue with an index, stores that item's value and code, shows the
 * value and calls the selection listener.
 */
package com.symerex.passobank.UI.components

import android.app.AlertDialog
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.symerex.passobank.R
import com.symerex.passobank.UI.core.model.PickerItem

/** A field that shows the chosen item of a list and opens the list in a dialog when tapped. */
class ABPickerDialog @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private var title = ""
    private var dataSet: List<PickerItem> = emptyList()
    private var onSelection: ((String, String) -> Unit)? = null
    var selectedValue = ""
        private set
    var selectedCode = ""
        private set

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.ab_picker_dialog, this, true)
        // The whole row opens the list, not only the value view.
        setOnClickListener { showDialog() }
    }

    fun setHintText(hint: String) {
        findViewById<TextView>(R.id.hintView).text = hint
    }

    fun setTitleAndData(title: String, list: List<PickerItem>) {
        this.title = title
        dataSet = list
    }

    fun setOnSelection(listener: (value: String, code: String) -> Unit) {
        onSelection = listener
    }

    fun setSelectedValue(index: Int) {
        // An index outside the list is ignored: the current choice stays and the listener is not
        // called.
        val item = dataSet.getOrNull(index) ?: return
        selectedValue = item.value
        selectedCode = item.code
        findViewById<TextView>(R.id.pickerValueView).text = item.value
        // A selection made in code reaches the listener just like a tap in the dialog.
        onSelection?.invoke(item.value, item.code)
    }

    /**
     * Builds a new dialog on each call from the current title and items. The labels keep dataSet's
     * order, so the tapped row index maps straight back to its item.
     */
    fun showDialog() {
        AlertDialog.Builder(context)
            .setTitle(title)
            .setItems(dataSet.map { it.value }.toTypedArray()) { dialog, which ->
                setSelectedValue(which)
                dialog.dismiss()
            }
            .show()
    }
}
