/*
 * Builds a paged step. generateForm has the base class create, sort and group the fields, hides
 * the first page's back arrow, and puts each group's view on a FormViewPager whose adapter adds
 * and removes those same views. Relations are applied after the pager exists, and then the first
 * visible page is shown. The pager's currentItem is the only record of the current page: next
 * validates that page and jumps to the next visible one, or ends the step on the last page.
 */
package com.symerex.passobank.Feature.FormEngine.generators

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewpager.widget.PagerAdapter
import com.symerex.passobank.Feature.FormEngine.base.FormGeneratorBase
import com.symerex.passobank.Feature.FormEngine.entities.FormField
import com.symerex.passobank.Feature.FormEngine.entities.HorizontalFormGroup
import com.symerex.passobank.Feature.FormEngine.enums.SwipeDirection
import com.symerex.passobank.Feature.FormEngine.view.FormViewPager
import com.symerex.passobank.UI.core.extensions.hideKeyboard

/**
 * Draws a step's groups as pages of a FormViewPager: "next" validates the page and moves to the
 * next visible one, the page's back arrow returns to the previous one; the user cannot swipe.
 */
class HorizontalGenerator(private val context: Context) : FormGeneratorBase() {

    /**
     * Null until generateForm runs; before then, showPage, hideKeyboard and onNextClicked do
     * nothing.
     */
    private var pager: FormViewPager? = null
    /**
     * Serves only as the parent handed to each group's initFromXml; generateForm neither returns
     * it nor attaches it.
     */
    private val root by lazy { FrameLayout(context) }

    override fun createFormGroup(title: String) {
        val group = HorizontalFormGroup(title)
        group.initFromXml(context, root)
        // Each group's back arrow goes to the nearest visible page before it.
        group.backIcon?.setOnClickListener { showPage(previousVisible(formGroups.indexOf(group))) }
        formGroups.add(group)
    }

    fun generateForm(fields: Collection<FormField>, configData: HashMap<String, String>, containerHeight: Int, formHeaderHeight: Int): View {
        setConfigData(configData)
        createFormFields(fields, containerHeight, formHeaderHeight)
        sortFormsAndFormGroups()
        fillRowGroups()
        (formGroups.firstOrNull() as? HorizontalFormGroup)?.hideArrow()
        pager = FormViewPager(context).apply {
            // The pager is built in code, not inflated, so it gets a unique id here.
            id = View.generateViewId()
            // With swiping off, pages change only through next, the back arrows and
            // focusOnFirstSection.
            setAllowedSwipeDirection(SwipeDirection.NONE)
            adapter = object : PagerAdapter() {
                override fun getCount() = formGroups.size
                // The group view itself is the page key, which matches what instantiateItem
                // returns.
                override fun isViewFromObject(view: View, item: Any) = view === item
                override fun instantiateItem(container: ViewGroup, position: Int): Any {
                    // The `!!` requires every group view to be built before the pager asks for its
                    // pages.
                    val page = formGroups[position].groupView!!
                    container.addView(page)
                    return page
                }
                override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
                    // The view is detached so it can be added again when the pager recreates the
                    // page.
                    container.removeView(item as View)
                }
            }
        }
        checkAllRelations()
        focusOnFirstSection()
        return pager!!
    }

    /**
     * With page 2 current, page 1 hidden and page 0 visible, the result is 0; when no earlier page
     * is visible, the fallback is also 0.
     */
    private fun previousVisible(index: Int) =
        (index - 1 downTo 0).firstOrNull { formGroups[it].groupView?.visibility == View.VISIBLE } ?: 0

    private fun showPage(index: Int) {
        // The keyboard is closed before paging, so it does not stay open over the new page.
        hideKeyboard()
        pager?.currentItem = index
    }

    override fun focusOnFirstSection() {
        // coerceAtLeast(0) turns the -1 for "no visible page" into page 0.
        showPage(formGroups.indexOfFirst { it.groupView?.visibility == View.VISIBLE }.coerceAtLeast(0))
    }

    override fun onNextClicked() {
        // Before generateForm there is no pager, so next does nothing.
        val index = pager?.currentItem ?: return
        if (formGroups.isEmpty() || !isFieldsValid(formGroups[index])) return
        if (hasNextFormGroup(index)) {
            // The next visible page is searched for from the current page + 1, so hidden pages are
            // skipped.
            showPage((index + 1 until formGroups.size).first { formGroups[it].groupView?.visibility == View.VISIBLE })
        } else {
            // On the last visible page, next ends the step instead of paging.
            onNextStepClicked()
        }
    }

    override fun hideKeyboard() {
        pager?.hideKeyboard()
    }
}
