/*
 * Runs the screen for cancelling a Visa card order. onCreate reads the card from the fragment
 * arguments. initViewsOnViewCreated binds the views, wires both buttons and shows the card's last
 * four digits. The cancel button leads through a confirm dialog to a network post. A successful
 * answer fills the result texts, sets the success toolbar and moves the ViewSwitcher on by one
 * child. onInterruptBackPress puts the normal toolbar back before handing off to the base class.
 */
package com.symerex.passobank.Feature.Cards.CardVisa

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ViewSwitcher

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView

import com.symerex.common.CommonManager
import com.symerex.common.data.models.Error as CommonError
import com.symerex.common.data.utils.GsonProvider
import com.symerex.passobank.R
import com.symerex.passobank.Feature.Core.Base.BaseFragment
import com.symerex.passobank.Feature.Core.Model.Card
import com.symerex.passobank.Feature.Core.Utils.ScreenTitleHelper
import com.symerex.passobank.Network.Client.Models.Errors.ApiError
import com.symerex.passobank.Network.Client.Models.Errors.Error
import com.symerex.passobank.UI.core.extensions.hasApiErrorCode
import com.symerex.passobank.UI.core.extensions.setClickListener
import com.symerex.passobank.UI.utils.DialogUtils

class CardVisaCancelFragment : BaseFragment() {

    /**
     * Set only in onCreate from the arguments, and read by initTexts and cancelVisaOrder, so the
     * fragment must be created with a Card under SELECTED_CARD_BUNDLE_KEY.
     */
    private lateinit var card: Card

    /**
     * showSuccessScreen moves this forward one child to reveal the result texts it has just
     * filled.
     */
    private lateinit var viewSwitcher: ViewSwitcher
    private lateinit var visaCancelTitle: AppCompatTextView
    private lateinit var cancelOrderButton: AppCompatButton

    private lateinit var resultTitleText: AppCompatTextView
    private lateinit var resultDescriptionText: AppCompatTextView
    private lateinit var successButton: AppCompatButton

    override fun getLayoutResource(): Int = R.layout.card_visa_cancel_fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            card = it.getSerializable("SELECTED_CARD_BUNDLE_KEY") as Card
        }
    }

    override fun initViewsOnViewCreated(view: View) {
        super.initViewsOnViewCreated(view)
        viewSwitcher = view.findViewById(R.id.visaCancelViewSwitcher)
        visaCancelTitle = view.findViewById(R.id.tvVisaCancelTitle)
        cancelOrderButton = view.findViewById(R.id.continuteButton)

        resultTitleText = view.findViewById(R.id.tvVisaSuccessTitle)
        resultDescriptionText = view.findViewById(R.id.tvVisaSuccessDescription)
        successButton = view.findViewById(R.id.successButton)
        successButton.setClickListener {
            activity?.onBackPressed()
        }
        cancelOrderButton.setClickListener {
            showCancelPromptDialog()
        }
        initTexts()
    }

    private fun initTexts() {
        // Takes the last four characters: for a pinCardNo of 4111111111111111 (length 16) the
        // range 12 to 16 gives 1111. A number shorter than four characters makes substring throw.
        val cardNumberLastFour = card.pinCardNo.substring(card.pinCardNo.length - 4, card.pinCardNo.length)
        visaCancelTitle.text = String.format(getString(R.string.set_visa_order_success_title_description_short), cardNumberLastFour)
    }

    private fun showCancelPromptDialog() {
        val cancelPromptMessage = getString(R.string.cancel_visa_popup_message)
        val yesButtonTitle = getString(R.string.ok)
        val noButtonTitle = getString(R.string.cancel)
        // The first listener belongs to the yes button and starts the cancel request. The second
        // one does nothing.
        DialogUtils.showTwoButtonsDialog(context, cancelPromptMessage, yesButtonTitle, noButtonTitle, DialogInterface.OnClickListener { _, _ ->
            cancelVisaOrder()
        },
                DialogInterface.OnClickListener { _, _  ->
                    // Declining only closes the dialog
        })
    }

    private fun cancelVisaOrder() {
        showProgress()
        // The body is JSON built by hand with the card number inserted as is. The callback gets
        // the raw response text, and hideProgress runs first so the spinner closes on both
        // outcomes.
        CommonManager.getNetworking()?.postData("VISA_CANCEL_ORDER", "{\"cardNumber\":\"${card.pinCardNo}\"}") {
            hideProgress()
            // The user may have left the screen before the answer came; a detached fragment has
            // no context left for the dialog or the result texts.
            if (!isAdded) return@postData
            if (it.hasApiErrorCode()) {
                // An error response is parsed as the common Error model and rewrapped as an
                // ApiError for DialogUtils to show.
                val error = GsonProvider.gson.fromJson(it, CommonError::class.java)
                val apiError = ApiError(Error.createErrorFromString(error.code, error.message))
                DialogUtils.handleApiError(context, apiError, true)
            } else {
                showSuccessScreen()
            }
        }
    }


    private fun showSuccessScreen() {
        resultTitleText.text = getString(R.string.cancel_visa_order_success)
        resultDescriptionText.text = getString(R.string.cancel_visa_order_success_description)
        setSuccessToolBar()
        // Texts and toolbar are set before the switch, so the result view is complete when it
        // appears.
        viewSwitcher.showNext()
    }

    private fun setSuccessToolBar() {
        baseActivity?.setToolbarBgDrawable(R.drawable.process_success_toolbar_bg)
        setToolbarTitle("Teşekkürler")
    }

    private fun setNormalToolbar() {
        // The toolbar background first, as it makes the bars transparent; then the default bars.
        baseActivity?.setToolbarBgDrawable(R.color.toolbar_color)
        baseActivity?.changeStatusBarColor()
        setToolbarTitle(ScreenTitleHelper.getScreenTitle("CardVisaPaymentFragment"))
    }



    override fun onInterruptBackPress(): Boolean {
        // The default toolbar is restored before the base class decides whether to consume the
        // back press, so the success toolbar is replaced either way.
        setNormalToolbar()
        return super.onInterruptBackPress()
    }
}
