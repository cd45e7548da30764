/*
 * Declares what a screen hosting the form engine must offer: toolbar title, background and
 * close-button control, focus clearing, progress display, navigation and closing the app. It also
 * builds views for a component key within given heights, and runs named custom methods that report
 * back through a CustomMethodResultListener.
 */
package com.symerex.passobank.Feature.FormEngine.interfaces

import android.view.View

import com.symerex.passobank.Feature.FormEngine.interfaces.forcomponent.CustomMethodResultListener

interface FormHostInterface {
    fun getNavigationListener(): NavigationListener?

    fun updateToolbarTitle(title: String?)
    fun clearFocus()
    fun setCloseButtonVisibility(visible: Boolean)

    fun setToolbarBgDrawable(value: Int)

    fun showProgress()
    fun hideProgress()

    /**
     * Returns null when the host produces no view for the key.
     */
    fun generateComponentView(
        componentViewKey: String,
        containerHeight: Int,
        headerHeight: Int,
        buttonCount: Int = 0,
        additionalHeightToMinus: Int = 0
    ): View?


    fun runCustomMethod(methodName: String, condition: String, resultListener: CustomMethodResultListener)

    fun closeApplication(finishActivity : Boolean = false)
}
