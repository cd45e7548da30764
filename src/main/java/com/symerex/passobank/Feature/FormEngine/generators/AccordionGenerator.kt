/*
 * Builds an accordion step. generateForm wraps a vertical layout in a ScrollView and lets the base
 * class create, sort and group the fields, with each group made through createFormGroup. It then
 * adds the group views, applies the relations and opens the first visible section. activeIndex
 * tracks the open section: openSection expands it and collapses the rest, and onNextClicked
 * validates it before moving on or ending the step.
 */
package com.symerex.passobank.Feature.FormEngine.generators

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import com.symerex.passobank.Feature.FormEngine.base.FormGeneratorBase
import com.symerex.passobank.Feature.FormEngine.entities.AccordionFormGroup
import com.symerex.passobank.Feature.FormEngine.entities.FormField
import com.symerex.passobank.UI.core.extensions.hideKeyboard

/**
 * Draws a step's groups as collapsible sections one under the other; one section is open at a
 * time and "next" validates it before opening the next visible one.
 */
class AccordionGenerator(private val context: Context) : FormGeneratorBase() {

    /**
     * Assigned in generateForm before any field is created; createFormGroup dereferences it with
     * `!!`, so it must not run earlier.
     */
    private var root: LinearLayout? = null
    /**
     * The index in formGroups of the expanded section.
     */
    private var activeIndex = 0

    override fun createFormGroup(title: String) {
        val group = AccordionFormGroup(title)
        group.initFromXml(context, root!!)
        if (title.isEmpty()) group.hideTitle()
        // The index is looked up at click time, so it follows the group's position after
        // sortFormsAndFormGroups has run.
        group.titleClickableContent?.setOnClickListener { openSection(formGroups.indexOf(group)) }
        formGroups.add(group)
    }

    fun generateForm(fields: Collection<FormField>, configData: HashMap<String, String>, containerHeight: Int, formHeaderHeight: Int): View {
        val scrollView = ScrollView(context)
        root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        scrollView.addView(root, getLayoutParams(true, false))
        setConfigData(configData)
        createFormFields(fields, containerHeight, formHeaderHeight)
        sortFormsAndFormGroups()
        fillRowGroups()
        formGroups.forEach { root!!.addView(it.groupView) }
        // Relations run once all group views are attached, and they can hide groups; focusing
        // afterwards makes the first section opened a visible one.
        checkAllRelations()
        focusOnFirstSection()
        return scrollView
    }

    private fun openSection(index: Int) {
        activeIndex = index
        // Groups that are not an AccordionFormGroup are left untouched.
        formGroups.forEachIndexed { i, group ->
            if (group is AccordionFormGroup) if (i == index) group.expand() else group.collapse()
        }
    }

    override fun focusOnFirstSection() {
        val first = formGroups.indexOfFirst { it.groupView?.visibility == View.VISIBLE }
        // When no group is visible, every section stays as it is.
        if (first >= 0) openSection(first)
    }

    override fun onNextClicked() {
        // An invalid section stays open, and activeIndex does not change.
        if (formGroups.isEmpty() || !isFieldsValid(formGroups[activeIndex])) return
        if (hasNextFormGroup(activeIndex)) {
            // The search starts at activeIndex + 1; with sections 0 and 2 visible and section 1
            // hidden, next from 0 opens 2.
            openSection((activeIndex + 1 until formGroups.size).first { formGroups[it].groupView?.visibility == View.VISIBLE })
        } else {
            onNextStepClicked()
        }
    }

    override fun hideKeyboard() {
        root?.hideKeyboard()
    }
}
