/*
 * Builds a group from the form_group_view_horizontal layout, whose title bar shows the group name
 * and a back icon, and appends each field view to its groupLayout container.
 */
package com.symerex.passobank.Feature.FormEngine.entities

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import com.symerex.passobank.R

class HorizontalFormGroup(name: String): FormGroup(name) {

    var groupTitleView: FrameLayout? = null
    var backIcon: ImageView? = null

    /**
     * The root argument is not used; the layout is inflated with no parent, and nothing here
     * attaches groupView to one.
     */
    override fun initFromXml(context: Context, root: ViewGroup) {
        groupView = LayoutInflater.from(context).inflate(
            R.layout.form_group_view_horizontal,
            null,
            false
        ) as ScrollView

        backIcon = groupView!!.findViewById(R.id.iv_back)
        groupTitleView = groupView!!.findViewById(R.id.group_title_view)
        title = groupView!!.findViewById(R.id.section_title)
        title!!.text = name

        // An empty name hides the whole title bar, back icon included.
        if (name == "") {
            groupTitleView?.visibility = View.GONE
        }
    }

    override fun addViewToContainer(view: View) {
        groupView!!.findViewById<LinearLayout>(R.id.groupLayout).addView(view)
    }

    fun hideArrow() {
        backIcon?.visibility = View.GONE
    }
}
