/*
 * Acts as the host the form engine drives. Engine requests for navigation, toolbar title, close
 * button, focus and closing are forwarded to the navigation manager and the BaseActivity.
 * generateComponentView maps each element key to a fresh component view, or to null for keys it
 * does not handle. Components that need data get view models scoped to this fragment, with the
 * fragment itself as owner or listener.
 */
package com.symerex.passobank.Feature.Core.Base

import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.symerex.passobank.Feature.Camera.view.CameraComponentView
import com.symerex.passobank.Feature.Camera.view.CameraFragment
import com.symerex.passobank.Feature.CardApplication.viewmodel.CityViewModel
import com.symerex.passobank.Feature.Credit.viewmodel.CreditApplicationViewModel
import com.symerex.passobank.Feature.FormEngine.enums.FormElementType
import com.symerex.passobank.R
import com.symerex.passobank.UI.components.ABAddressSelection
import com.symerex.passobank.UI.components.ABCreditAmountFixed
import com.symerex.passobank.UI.components.AbAddressPriceComponent
import com.symerex.passobank.UI.components.ABCardTypeSelection
import com.symerex.passobank.UI.components.ABSmsEditText
import com.symerex.passobank.UI.components.ABWebView
import com.symerex.passobank.Feature.FormEngine.interfaces.FormHostInterface
import com.symerex.passobank.Feature.FormEngine.interfaces.NavigationListener
import com.symerex.passobank.Feature.FormEngine.interfaces.forcomponent.CustomMethodResultListener
import com.symerex.passobank.Feature.FormEngine.view.FormParameterHiddenComponent
import com.symerex.passobank.UI.components.ABFormButton
import com.symerex.passobank.UI.components.ABFormLabel
import com.symerex.passobank.UI.components.ABListPickerDialog
import com.symerex.passobank.UI.components.ABRowGroup
import com.symerex.passobank.UI.components.ABSwitch
import com.symerex.passobank.UI.core.base.MBaseInput
import com.symerex.passobank.UI.core.extensions.hideKeyboard

/**
 * A screen that hosts the form engine: it gives the engine its toolbar, progress and navigation,
 * and turns each form element (FormElementType) into its component view.
 */
abstract class HostFragment : BaseFragment(), FormHostInterface {

    /** The view the engine draws its forms into; kept across view recreations. */
    var containerView: View? = null

    /**
     * A new listener is made on each call. It reads navigationManager only when a navigation is
     * requested, so the manager is built with the view current at that moment.
     */
    override fun getNavigationListener(): NavigationListener? = object : NavigationListener {
        override fun onNavigationRequired(target: Int, bundle: Bundle?) {
            navigationManager.nextFragment(target, bundle)
        }
    }

    override fun updateToolbarTitle(title: String?) {
        // A null title from the engine clears the toolbar title instead of being passed on.
        setToolbarTitle(title ?: "")
    }

    override fun clearFocus() {
        view?.clearFocus()
        // Clearing focus alone leaves the soft keyboard open, so the keyboard is hidden as well.
        view?.hideKeyboard()
    }

    override fun setCloseButtonVisibility(visible: Boolean) {
        baseActivity?.closeButtonVisibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun setToolbarBgDrawable(value: Int) {
        baseActivity?.setToolbarBgDrawable(value)
    }

    override fun generateComponentView(
        componentViewKey: String,
        containerHeight: Int,
        headerHeight: Int,
        buttonCount: Int,
        additionalHeightToMinus: Int
    ): View? {
        val context = requireContext()
        // Keys that FormElementType.from does not map to a handled type fall to else and yield
        // null.
        return when (FormElementType.from(componentViewKey)) {
            // Both text versions get the same plain input.
            FormElementType.TEXT, FormElementType.TEXT_V2 -> MBaseInput(context)
            // AllCaps upper-cases letters as they are typed or pasted.
            FormElementType.UPPER_TEXT -> MBaseInput(context).apply { setFilters(arrayOf(InputFilter.AllCaps())) }
            FormElementType.DISABLED_TEXT -> MBaseInput(context).apply { isEnabled = false }
            FormElementType.NUMBER -> MBaseInput(context).apply { inputType = InputType.TYPE_CLASS_NUMBER }
            FormElementType.SELECT -> ABListPickerDialog(context)
            FormElementType.CHECKBOX -> ABSwitch(context)
            FormElementType.LABEL -> ABFormLabel(context)
            FormElementType.BUTTON -> ABFormButton(context)
            FormElementType.HORIZONTAL_GROUP -> ABRowGroup(context)
            FormElementType.PARAMETER -> FormParameterHiddenComponent(context)
            FormElementType.CARD_TYPE_SELECTION -> ABCardTypeSelection(context)
            FormElementType.SMS -> ABSmsEditText(context)
            // ViewModelProvider(this) scopes the view model to this fragment, so every address
            // element of the form shares one CityViewModel instance.
            FormElementType.ADDRESS_SELECTION ->
                ABAddressSelection(context, ViewModelProvider(this).get(CityViewModel::class.java), viewLifecycleOwner, this)
            FormElementType.ADDRESS_PRICE -> AbAddressPriceComponent(context)
            FormElementType.CREDIT_AMOUNT_FIXED -> ABCreditAmountFixed(context, ViewModelProvider(this).get(CreditApplicationViewModel::class.java), this, this)
            FormElementType.WEB_VIEW -> ABWebView(context).apply {
                // Each button is taken to be one toolbar height tall. For example, a container of
                // 1800, a header of 200, two buttons of 150 and 100 extra give a web view 1800 -
                // 200 - 300 - 100 = 1200 pixels high.
                val buttons = buttonCount * resources.getDimensionPixelSize(R.dimen.toolbarHeight)
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, containerHeight - headerHeight - buttons - additionalHeightToMinus)
            }
            // the photo step; a photo the user already has is offered first
            FormElementType.PHOTO -> CameraComponentView(context, this, CameraFragment(true))
            else -> null
        }
    }

    /** No custom method is defined for the SDK's flows: the component keeps its value. */
    override fun runCustomMethod(methodName: String, condition: String, resultListener: CustomMethodResultListener) {
    }

    /** Finishes the container, or only goes back from this screen. */
    override fun closeApplication(finishActivity: Boolean) {
        // With false, backPressFromFragment pops one screen, and still finishes the activity when
        // this is the graph's first screen.
        if (finishActivity) activity?.finish() else backPressFromFragment()
    }
}
