/*
 * Turns form fields into grouped component views in three steps. createFormFields asks the host
 * for a view for each field and files it into its form group, parking row members in
 * waitingChildren. sortFormsAndFormGroups orders the groups, their items and the parked views.
 * fillRowGroups then moves each parked list into its ABRowGroup. The formGroups list comes from
 * FormGeneratorViewManager, and waitingChildren is state shared by these steps, cleared only when
 * createFormFields starts again.
 */
package com.symerex.passobank.Feature.FormEngine.base

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout

import com.symerex.passobank.Feature.FormEngine.base.core.FormGeneratorViewManager
import com.symerex.passobank.Feature.FormEngine.entities.FormField
import com.symerex.passobank.Feature.FormEngine.entities.FormGroupItem
import com.symerex.passobank.Feature.FormEngine.interfaces.forcomponent.ComponentBaseInterface
import com.symerex.passobank.UI.components.ABRowGroup
import com.symerex.passobank.UI.core.base.MBaseInput

import java.util.ArrayList
import java.util.HashMap

open class FormGeneratorBase : FormGeneratorViewManager() {

    /**
     * Maps a parentRowId to the views that belong inside that row, kept until fillRowGroups
     * attaches them.
     */
    private val waitingChildren = HashMap<String, ArrayList<View>>()

    fun createFormFields(fields: Collection<FormField>, containerHeight: Int, formHeaderHeight: Int, additionalHeightToMinus: Int = 0){

        // reset current form groups
        formGroups.clear()
        waitingChildren.clear()

        for (field in fields) {

            // Sort relations of field
            sortRelations(field)

            // If form group not defined, use an empty group name
            val formGroupName = if (field.formGroupTitle.isNullOrEmpty()) "" else field.formGroupTitle!!

            // If target form group not created before, create it
            if (!isFormGroupExists(formGroupName))
                createFormGroup(formGroupName)

            val btnCount = getButtonCount(fields, formGroupName)

            // Ask the host to create the component view for the field's mobile element
            val component = formHostInterface?.generateComponentView(field.mobilElement!!, containerHeight, formHeaderHeight, btnCount, additionalHeightToMinus)

            if (component != null) {

                if (component is ComponentBaseInterface) {
                    setCommonInitialization(field, component)
                }

                // A row member goes into waitingChildren and also into its own form group below.
                if (field.parentRowId != null && field.parentRowId!!.isNotEmpty()) {
                    addViewToRowGroupChildren(field, component)
                }

                addViewToFormGroup(field, component)
            }
        }
    }

    private fun addViewToRowGroupChildren(field: FormField, view: View) {
        // Group order information comes in component type fields. Check if component type or not and get groupOrder information
        var groupOrder = 0

        if (view is ComponentBaseInterface) {
            val style = view.elementStyle
            if (style != null) {
                groupOrder = style.groupOrder ?: 0
                val weight = style.weight
                if (weight != null) {
                    val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    // A width of 0 with a weight lets a horizontal LinearLayout split space by
                    // weight: weights 1 and 2 give one third and two thirds of the row.
                    layoutParams.width = 0
                    layoutParams.weight = weight.toFloat()
                    view.layoutParams = layoutParams
                }
            }
        }

        // The tag carries groupOrder as an Int so sortFormsAndFormGroups can order row children;
        // an element without a style sorts as 0.
        view.tag = groupOrder

        // Add item to temp array until create all elements of the current group.
        // After all element created, we will push the temp array into its row group.
        val childGroupName = field.parentRowId!!
        if (!waitingChildren.containsKey(childGroupName))
            waitingChildren[childGroupName] = arrayListOf()

        view.id = View.generateViewId()

        waitingChildren[childGroupName]!!.add(view)
    }

    private fun addViewToFormGroup(field: FormField, view: View) {
        // Get current form group index
        val formGroupIndex = getFormGroupIndexByName(field.formGroupTitle ?: "")

        // Add item to current form group's children
        val formGroupItem = FormGroupItem(view, field)

        // Every field overwrites the group's order, so the group keeps the formGroupOrder of the
        // last field filed into it.
        formGroups[formGroupIndex].groupOrder = field.formGroupOrder

        formGroups[formGroupIndex].addFormGroupItem(formGroupItem)
    }

    fun fillRowGroups() {
        for ((rowGroupName, children) in waitingChildren){

            val formGroupItem = getFormGroupItemByName(rowGroupName)

            if (formGroupItem != null) {
                if (formGroupItem.view != null) {
                    val rowGroup = formGroupItem.view
                    if(rowGroup is ABRowGroup) {
                        // Existing children are removed first, so running this again does not add
                        // duplicates.
                        rowGroup.removeAllChild()
                        var i = 0
                        for (item in children) {

                            if (item is MBaseInput)
                            {
                                // i counts every child, not just inputs: in a row of two inputs
                                // the first gets NEXT and the second DONE, but if the last child
                                // is not an MBaseInput, no input gets DONE.
                                if (i == children.size - 1)
                                    item.imeOptions = EditorInfo.IME_ACTION_DONE
                                else
                                    item.imeOptions = EditorInfo.IME_ACTION_NEXT
                            }

                            rowGroup.addChild(item)
                            i++
                        }
                    }
                }

                formGroupItem.view?.invalidate()
            }
        }
    }

    private fun sortRelations(field: FormField) {
        if (field.relations != null) {
            for (relation in field.relations!!) {
                // sortedWith is stable, so actions with equal actionOrder keep their order, and
                // refilling keeps the field's own list object.
                val listOfActions = relation.actions.sortedWith(compareBy { it.actionOrder })
                relation.actions.clear()
                relation.actions.addAll(listOfActions)
            }
        }
    }

    internal fun sortFormsAndFormGroups(){
        // Sort form group order
        val formGroupSortedList = formGroups.sortedWith(compareBy { it.groupOrder })
        formGroups.clear()
        formGroups.addAll(formGroupSortedList)

        for(form in formGroups) {
            val formGroupItems = form.formGroupItems.sortedWith(compareBy { it.field.formOrder })
            form.formGroupItems.clear()
            form.formGroupItems.addAll(formGroupItems)

            // Views are created only after sorting, so they come out in formOrder.
            form.createFieldViews()
        }

        for ((key, value) in waitingChildren){
            // Only the list contents change, not the map's keys, so iteration is unaffected; each
            // parked view carries the Int tag set in addViewToRowGroupChildren.
            val sortedList = value.sortedWith(compareBy { it.tag as Int })
            waitingChildren[key]?.clear()
            waitingChildren[key]?.addAll(sortedList)
        }
    }
}
