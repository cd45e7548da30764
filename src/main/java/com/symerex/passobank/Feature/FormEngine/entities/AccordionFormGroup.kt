/*
 * An accordion form group that inflates its own layout, adds field views into a collapsible
 * section container, and collapses or expands by hiding or showing that container. Expanded state
 * is not stored in a field; it is read from the container's visibility each time. initFromXml must
 * run before any other call, because the container is reached through non-null assertions.
 */
package com.symerex.passobank.Feature.FormEngine.entities

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView

import com.symerex.passobank.R
import com.symerex.passobank.UI.components.AnimatedLinearLayout

class AccordionFormGroup(name: String) : FormGroup(name) {
    private var formGroupContainer: AnimatedLinearLayout? = null
    private var groupIcon: AppCompatImageView? = null

    var titleClickableContent: View? = null
    var titleRow: ViewGroup? = null

    /**
     * Inflates without attaching to root, caches the child views and shows the group name as the
     * section title.
     */
    override fun initFromXml(context: Context, root: ViewGroup) {
        groupView = LayoutInflater.from(context).inflate(R.layout.form_group_view_accordion, root, false) as LinearLayout
        formGroupContainer = groupView!!.findViewById(R.id.section_container)
        groupIcon = groupView!!.findViewById(R.id.groupIcon)
        titleRow = groupView!!.findViewById(R.id.mTitleRow)
        titleClickableContent = groupView!!.findViewById(R.id.mTitleRowClickableView)
        title = groupView!!.findViewById(R.id.section_title)
        title!!.text = name
    }

    override fun addViewToContainer(view: View) {
        formGroupContainer!!.addView(view)
    }

    private fun isExpanded(): Boolean {
        return formGroupContainer!!.visibility == View.VISIBLE
    }

    /**
     * Collapse and expand change visibility only when needed but always invalidate; the icon at
     * 180 degrees marks the collapsed state.
     */
    fun collapse() {
        if (isExpanded()) {
            formGroupContainer!!.visibility = View.GONE
            groupIcon?.rotation = 180f
        }

        invalidate()
    }

    fun expand() {
        if (!isExpanded()) {
            formGroupContainer!!.visibility = View.VISIBLE
            groupIcon?.rotation = 0f
        }

        invalidate()
    }

    fun hideTitle() {
        titleRow?.visibility = View.GONE
    }

    /**
     * Returns the container's measured height converted from pixels to dp and used as a duration,
     * so 300 px at density 2 gives 150.
     */
    fun calculateExpandDuration(): Long {
       formGroupContainer!!.measure(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        val height = formGroupContainer!!.measuredHeight.toFloat()
        return (height / formGroupContainer!!.context.resources.displayMetrics.density).toInt().toLong()
    }

    fun setContainerPadding(padding: Int) {
        formGroupContainer?.setPadding(0, padding, 0, 0)
    }

    override fun invalidate() {
        formGroupContainer!!.invalidate()
        super.invalidate()
    }
}
