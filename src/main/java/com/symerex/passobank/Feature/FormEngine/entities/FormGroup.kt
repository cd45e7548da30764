/*
 * Holds an ordered list of field items and their views, and lays them into a container view that
 * subclasses build in initFromXml and fill in addViewToContainer.
 */
package com.symerex.passobank.Feature.FormEngine.entities

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import java.io.Serializable

open class FormGroup(var name: String): Serializable {

    var groupView: ViewGroup? = null
    var title: TextView? = null
    var groupOrder: Int = 0

    var formGroupItems = ArrayList<FormGroupItem>()

    fun addFormGroupItem(item: FormGroupItem) {
        formGroupItems.add(item)
    }

    /**
     * Call after initFromXml: items without a view are skipped, and invalidate dereferences
     * groupView with !!, which stays null until a subclass sets it.
     */
    fun createFieldViews() {
        for (item in formGroupItems) {
            // Fields that belong to a parent row are not added to the container directly
            val parentRowId = item.field.parentRowId
            if (parentRowId != null && parentRowId.isNotEmpty()) continue
            item.view?.let { addViewToContainer(it) }
        }

        invalidate()
    }

    open fun initFromXml(context: Context, root: ViewGroup) {}
    open fun addViewToContainer(view: View) {}
    open fun invalidate() { groupView!!.invalidate() }
}
