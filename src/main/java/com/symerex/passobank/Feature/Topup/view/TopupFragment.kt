/*
 * Drives a payment screen that either tops up the card by an amount the user types or, for the
 * Visa action, charges the card's fixed visaTotalAmount, paying with a saved card, the current
 * card or new card details. onCreate reads the card and action type from the arguments, creates
 * two view models and subscribes one shared observer to both; initViewsOnViewCreated then builds
 * the views and requests saved cards. The observer routes each success by payload type to the
 * top-up, Visa or saved-card handler, and uses isRequestingSavedCards to separate a saved-card
 * failure (fall back to no cards) from a payment failure (error dialog). Fields such as
 * savedCardList, selectedCardPosition, lastPaymentInfo and lastAmount outlive the view, so the
 * form can be refilled when it is rebuilt.
 */
package com.symerex.passobank.Feature.Topup.view

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.symerex.passobank.R
import com.symerex.passobank.Feature.Cards.CardStorage.viewmodel.SavedCardsViewModel
import com.symerex.passobank.Feature.Core.Base.BaseFragment
import com.symerex.passobank.Feature.Core.Enums.ActionType
import com.symerex.passobank.Feature.Core.Model.Card
import com.symerex.passobank.Feature.Core.Model.PaymentInfo
import com.symerex.passobank.Feature.Core.Model.PaymentSource
import com.symerex.passobank.Feature.Core.Model.SavedCardResponse
import com.symerex.passobank.Feature.Core.Model.State
import com.symerex.passobank.Feature.Core.Model.TopupRequest
import com.symerex.passobank.Feature.Core.Model.VisaRequest
import com.symerex.passobank.Feature.Core.Model.VisaResponse
import com.symerex.passobank.Feature.FormEngine.enums.FormEventType
import com.symerex.passobank.Feature.FormEngine.interfaces.FormComponentEventListener
import com.symerex.passobank.Feature.Topup.viewmodel.TopupViewModel
import com.symerex.passobank.UI.components.ABKeyValueTextView
import com.symerex.passobank.UI.components.ABMoneyInput
import com.symerex.passobank.UI.components.ABSwitch
import com.symerex.passobank.UI.components.PassoligCardView
import com.symerex.passobank.UI.components.ab_payment_info_view.ABPaymentInfoView
import com.symerex.passobank.UI.core.extensions.convertToMoney
import com.symerex.passobank.UI.core.extensions.setClickListener
import com.symerex.passobank.UI.interfaces.ICard
import com.symerex.passobank.UI.utils.DialogUtils

import java.math.BigInteger
import java.util.ArrayList

import okhttp3.ResponseBody

class TopupFragment : BaseFragment() {
    /**
     * Sentinel for selectedCardPosition meaning no card has been picked yet; fillCardsComponent
     * then selects the first list entry.
     */
    private val UNSELECTED = -1
    /**
     * Index into savedCardList, set by the payment view's cardSelectionListener; it survives view
     * recreation so fillCardsComponent can reselect the same entry while the index still fits the
     * list.
     */
    internal var selectedCardPosition = UNSELECTED
    /**
     * Set only on the Visa path when the card's limit covers the Visa amount; noCardFound reads it
     * to keep the card itself as the only payment choice.
     */
    private var isCardAvailableForSelection = false
    private val savedCardList = mutableListOf<ICard>()
    private lateinit var card : Card
    /**
     * Snapshot of the payment data taken in performTopup, kept only when the payment switch is on,
     * and reloaded into the payment view in onViewStateRestored.
     */
    private var lastPaymentInfo : PaymentInfo? = null
    private var lastAmount: String? = null
    /**
     * Null until a payment result has been handled, then the payment switch state, which
     * fillCardsComponent pushes back into the payment view.
     */
    private var isSwitchChecked: Boolean? = null
    internal lateinit var actionType: ActionType
    override fun getLayoutResource(): Int {
        return R.layout.fragment_topup
    }

    internal lateinit var topupViewModel: TopupViewModel
    private lateinit var savedCardsViewModel: SavedCardsViewModel
    /**
     * Both view models feed one observer, so the Error branch reads this flag to know which
     * request failed; it is set before the saved-card request and cleared on that request's
     * success or error.
     */
    private var isRequestingSavedCards = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both lateinit fields are assigned only here, so without arguments the first read of card
        // or actionType in initViewsOnViewCreated throws.
        arguments?.let {
            card = it.getSerializable("SELECTED_CARD_BUNDLE_KEY") as Card
            actionType = it["PASSOBANK_ACTION_TYPE_BUNDLE_KEY"] as ActionType
        }

        topupViewModel = ViewModelProvider(this)[TopupViewModel::class.java]
        savedCardsViewModel = ViewModelProvider(this)[SavedCardsViewModel::class.java]
        // Observes with the fragment as lifecycle owner rather than the view's, so the observer is
        // registered once per fragment creation.
        observeViewModel()
    }


    override fun initViewsOnViewCreated(view: View) {
        super.initViewsOnViewCreated(view)
        setToolbarTitle(context?.getString(if(actionType == ActionType.Topup) R.string.topup else R.string.extend_time)!!)

        baseActivity?.setToolbarBgDrawable(R.color.toolbar_color)


        // The list lives in the fragment across view recreation; clearing it stops cards from
        // being added twice below and in handleSavedCards.
        savedCardList.clear()
        requireView().findViewById<ABMoneyInput>(R.id.amountView)?.isRequired = true
        // Caps the amount the input accepts at 20000.
        requireView().findViewById<ABMoneyInput>(R.id.amountView)?.setMaxLimit(BigInteger("20000"))

        requireView().findViewById<PassoligCardView>(R.id.cardView)?.setCard(card)
        requireView().findViewById<ABKeyValueTextView>(R.id.amountKeyValueView)?.setValue(0.0.convertToMoney())
        requireView().findViewById<ABPaymentInfoView>(R.id.mPaymentInfoView)?.actionType = actionType

        // Visa charges a fixed amount, so the amount input and card preview are hidden and a
        // summary built from visaTotalAmount is shown instead.
        if (actionType == ActionType.Visa) {
            requireView().findViewById<PassoligCardView>(R.id.cardView).visibility = View.GONE
            requireView().findViewById<ABMoneyInput>(R.id.amountView).visibility = View.GONE
            requireView().findViewById<ABKeyValueTextView>(R.id.amountKeyValueView).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.extendTimeSummaryContainer).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.productTypeView).text = card.productType
            requireView().findViewById<ABKeyValueTextView>(R.id.refreshingBalanceView).setKey(getString(R.string.refresh_balance_label))
            requireView().findViewById<ABKeyValueTextView>(R.id.refreshingBalanceView).setValue(card.visaTotalAmount.convertToMoney())
            requireView().findViewById<ABKeyValueTextView>(R.id.totalBalanceView).setKey(getString(R.string.total_balance_label))
            requireView().findViewById<ABKeyValueTextView>(R.id.totalBalanceView).setValue(card.visaTotalAmount.convertToMoney())
            // True only when the Passolig card can afford the Visa amount (cardAvailableLimit >= visaTotalAmount).
            if (isPassoCardAvailableForPayment()) {
                isCardAvailableForSelection = true
                // Pre-selects the card only on first display; a position chosen earlier is
                // re-applied by fillCardsComponent. The card lands at index 0, ahead of saved
                // cards appended later.
                if (selectedCardPosition == UNSELECTED) card.isSelected = true
                card.showSelectionOption = true
                savedCardList.add(card)
                fillCardsComponent()
            }
        }

        requireView().findViewById<ABMoneyInput>(R.id.amountView)?.componentEventListener = object: FormComponentEventListener {
            override fun onComponentEventTriggered(fieldName: String, value: String, eventType: FormEventType) {
                requireView().findViewById<ABKeyValueTextView>(R.id.amountKeyValueView)?.setValue(value.toDouble().convertToMoney())
            }
        }
        requireView().findViewById<AppCompatButton>(R.id.continuteButton)?.setClickListener(TopupFragmentContinueClick(this))


        // When the payment section opens, scrolling to the bottom brings it into view and clearing
        // focus takes it off the amount input.
        requireView().findViewById<ABPaymentInfoView>(R.id.mPaymentInfoView)?.paymentMethodSwitchListener = { isVisible ->
            if (isVisible) {
                requireView().findViewById<ScrollView>(R.id.topupScrollView)?.fullScroll(ScrollView.FOCUS_DOWN)
                clearFocus()
            }
        }

        // Set before the call so an error arriving on the shared observer is treated as a
        // saved-card failure.
        isRequestingSavedCards = true
        savedCardsViewModel.getSavedCards()
    }

    /**
     * Refills the payment details and amount after the view is rebuilt; the amount is restored
     * only when its input is visible, which excludes the Visa layout.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        lastPaymentInfo?.let {
            requireView().findViewById<ABPaymentInfoView>(R.id.mPaymentInfoView)?.loadPaymentInfoData(it)
        }

        lastAmount?.let {
            if (requireView().findViewById<ABMoneyInput>(R.id.amountView)?.visibility == View.VISIBLE) {
                requireView().findViewById<ABMoneyInput>(R.id.amountView)?.formValue = it
                clearFocus()
            }
        }
    }

    private fun clearFocus() {
        requireView().findViewById<ScrollView>(R.id.topupScrollView)?.focusedChild?.clearFocus()
    }

    private fun focusAmount() {
        // The delay lets the layout settle before the keyboard task runs.
        Handler().postDelayed(TopupFragmentShowAmountKeyboard(this), 150L)
    }

    /**
     * A successful top-up yields a raw body; when its text is non-empty it is forwarded to the
     * secure web screen with the card, action type and payment choices. An empty or null body
     * leaves the screen as it is.
     */
    private fun handleTopupResult(data: ResponseBody) {
        val responseString = data.byteStream()?.bufferedReader().use { it?.readText() }

        if(!responseString.isNullOrEmpty()){
            isSwitchChecked = requireView().findViewById<ABPaymentInfoView>(R.id.mPaymentInfoView)?.paymentSwitch?.getCheck() == true
            // The save-card choice counts only when the payment switch is on; otherwise false is
            // sent. It can be null when the switch view is not found.
            val isCardSaveSelected = if (isSwitchChecked == true) {
                requireView().findViewById<ABPaymentInfoView>(R.id.mPaymentInfoView)?.findViewById<ABSwitch>(R.id.cardInfoSaveSwitch)?.getCheck()
            } else {
                false
            }

            val bundle = Bundle()
            bundle.putSerializable("TOPUP_RESPONSE_BUNDLE_KEY", responseString)
            bundle.putSerializable("PASSOBANK_ACTION_TYPE_BUNDLE_KEY", actionType)
            bundle.putSerializable("SELECTED_CARD_BUNDLE_KEY", card)
            bundle.putSerializable("IS_PAYMENT_FROM_SAVED_CARD", requireView().findViewById<ABPaymentInfoView>(R.id.mPaymentInfoView)?.isPaymentFromSavedCard())
            bundle.putSerializable("TRANS_ID", requireView().findViewById<ABPaymentInfoView>(R.id.mPaymentInfoView)?.getTransId())
            bundle.putSerializable("CARD_SAVE_SWITCH_BUNDLE_KEY", isCardSaveSelected)
            navigationManager.nextFragment(R.id.action_to_webSecureFragment, bundle)
        }

    }

    /**
     * An empty list or a first entry with success false counts as no saved cards. Otherwise every
     * card is made selectable but not removable, and those with a non-empty masked number are
     * appended after the current card if the Visa path added it.
     */
    private fun handleSavedCards(data: List<SavedCardResponse>) {
        isRequestingSavedCards = false
        if (data.isEmpty()) {
            noCardFound()
            return
        } else if (!data[0].success) {
            noCardFound()
            return
        }
        // Registered only when saved cards exist; the position indexes savedCardList, where the
        // current card sits at index 0 on the Visa path.
        requireView().findViewById<ABPaymentInfoView>(R.id.mPaymentInfoView)?.cardSelectionListener = { position ->
            selectedCardPosition = position
        }


        data.forEach {
            it.showSelectionOption = true
            it.showRemovingOption = false
        }
        savedCardList.addAll(data.filter { it.maskedCardNo.isNotEmpty() })
        fillCardsComponent()
    }

    /**
     * Fallback for no saved cards or a failed request: the list shrinks to just the current card
     * when the Visa limit check passed, else to empty.
     */
    private fun noCardFound() {
        savedCardList.clear()
        if (isCardAvailableForSelection) savedCardList.add(card)
        fillCardsComponent()
    }

    /**
     * Leaves exactly one card selected. Example: three cards with selectedCardPosition 5 is out of
     * range, so the first is selected; position 1 selects the second. An empty list selects
     * nothing and the payment view gets an empty list.
     */
    private fun fillCardsComponent() {
        if (savedCardList.isNotEmpty()) {
            savedCardList.forEach { it.isSelected = false }
            if (selectedCardPosition != UNSELECTED && selectedCardPosition < savedCardList.size) {
                savedCardList[selectedCardPosition].isSelected = true
            } else {
                savedCardList.first().isSelected = true
            }
        }
        requireView().findViewById<ABPaymentInfoView>(R.id.mPaymentInfoView)?.isSwitchChecked = isSwitchChecked
        requireView().findViewById<ABPaymentInfoView>(R.id.mPaymentInfoView)?.setCards(savedCardList)

        // The Visa layout has no amount input, so focus is cleared instead of opening the
        // keyboard.
        if (requireView().findViewById<ABMoneyInput>(R.id.amountView)?.visibility == View.VISIBLE) {
            focusAmount()
        } else {
            clearFocus()
        }
    }

    private fun isPassoCardAvailableForPayment(): Boolean {
        // Example: limit 300.0 and visaTotalAmount 250.0 gives true; 200.0 and 250.0 gives false.
        return card.cardAvailableLimit >= card.visaTotalAmount
    }

    /**
     * Stores the switch-gated payment info and the typed amount for restoring later, then sends a
     * TopupRequest; a null paymentInfo sends empty strings for every card field.
     */
    internal fun performTopup(paymentInfo: PaymentInfo?) {
        lastPaymentInfo = if (requireView().findViewById<ABPaymentInfoView>(R.id.mPaymentInfoView)?.paymentSwitch?.getCheck() == true) paymentInfo else null
        lastAmount = requireView().findViewById<ABMoneyInput>(R.id.amountView)?.formValue

        val productId = card.productId
        val productSystemClass = card.productSystemClass
        val logoCode = card.logoCode
        // Topup charges the typed amount, or 0.0 when the input is missing or empty; every other
        // action type charges visaTotalAmount.
        val totalAmount = if (actionType == ActionType.Topup) requireView().findViewById<ABMoneyInput>(R.id.amountView)?.formValue?.toDouble() ?: 0.0
        else card.visaTotalAmount

        val cardNumber = paymentInfo?.cardNumber ?: ""
        val expiryMonth = paymentInfo?.expiryMonth ?: ""
        val expiryYear = paymentInfo?.expiryYear ?: ""
        val cvv = paymentInfo?.cvv ?: ""
        val paymentSource = paymentInfo?.paymentSource ?: ""
        val posActionType = paymentInfo?.posActionType?.value ?: ""
        topupViewModel.topup(TopupRequest(productId, productSystemClass, logoCode, totalAmount, cardNumber, expiryMonth, expiryYear, cvv, paymentSource, posActionType))
    }

    /**
     * Only returnCode "0" counts as success and moves on to the success screen with the payment
     * choices; any other code leaves the screen unchanged.
     */
    private fun handleVisaResult(data: VisaResponse) {
        if (data.returnCode == "0") {
            isSwitchChecked = requireView().findViewById<ABPaymentInfoView>(R.id.mPaymentInfoView)?.paymentSwitch?.getCheck() == true
            // isSwitchChecked was set to a non-null Boolean on the line above, so the !! cannot
            // throw here.
            val isCardSaveSelected = if (isSwitchChecked!!) {
                requireView().findViewById<ABPaymentInfoView>(R.id.mPaymentInfoView)?.findViewById<ABSwitch>(R.id.cardInfoSaveSwitch)?.getCheck()
            } else {
                false
            }

            val bundle = Bundle()
            bundle.putSerializable("PASSOBANK_ACTION_TYPE_BUNDLE_KEY", actionType)
            bundle.putSerializable("SELECTED_CARD_BUNDLE_KEY", card)
            bundle.putSerializable("IS_PAYMENT_FROM_SAVED_CARD", requireView().findViewById<ABPaymentInfoView>(R.id.mPaymentInfoView)?.isPaymentFromSavedCard())
            bundle.putSerializable("CARD_SAVE_SWITCH_BUNDLE_KEY", isCardSaveSelected)
            bundle.putSerializable("TRANS_ID", requireView().findViewById<ABPaymentInfoView>(R.id.mPaymentInfoView)?.getTransId())
            isSwitchChecked = requireView().findViewById<ABPaymentInfoView>(R.id.mPaymentInfoView)?.paymentSwitch?.getCheck() == true
            navigationManager.nextFragment(R.id.action_to_processSuccessFragment, bundle, R.id.topupFragment, true)
        }
    }

    private fun observeViewModel(){
        // One observer serves both view models, so payloads are told apart by type in renderModel
        // and errors by isRequestingSavedCards.
        val observer = Observer<State> { state ->
            when(state) {
                is State.Loading -> { showProgress() }
                is State.Success<*> -> {
                    hideProgress()
                    // The !! throws if a success state carries null data.
                    renderModel(state.data!!)
                }
                is State.Error -> {
                    hideProgress()
                    if (isRequestingSavedCards) {
                        isRequestingSavedCards = false
                        noCardFound()
                    } else {
                        // Reached for top-up and Visa failures, which are shown as an error
                        // dialog.
                        DialogUtils.handleApiError(context, state.error, true)
                    }
                }
                else -> {}
            }
        }
        topupViewModel.state.observe(this, observer)
        savedCardsViewModel.state.observe(this, observer)
    }

    /**
     * Each payload type matches one handler. Any ArrayList is cast to saved-card responses without
     * checking, so a wrong element type fails only when an element is used.
     */
    private fun renderModel(model: Any){
        if (model is ResponseBody) {
            handleTopupResult(model)
        }
        if (model is VisaResponse) {
            handleVisaResult(model)
        }
        if (model is ArrayList<*> ) {
            @Suppress("UNCHECKED_CAST")
            handleSavedCards(model as List<SavedCardResponse>)
        }
    }

    /**
     * Picks the confirmation text from the balance. Example: visaTotalAmount 100 and balance 30
     * show the first message with 100 and 70; balance -10 counts as 0, so the second figure is
     * 100; balance 120 shows the second message with 100. Only OK sends the VisaRequest, with the
     * card as payment source.
     */
    internal fun performVisa(card: Card) {
        val visaTxt: String
        if (card.balance < card.visaTotalAmount.toDouble()) {
            visaTxt = String.format(getString(R.string.first_visa_confirm_message),
                card.visaTotalAmount.convertToMoney(), (card.visaTotalAmount - (if (card.balance > 0.0) card.balance else 0.0)).convertToMoney())
        } else {
            visaTxt = String.format(getString(R.string.second_visa_confirm_message), card.visaTotalAmount.convertToMoney())
        }

        DialogUtils.showTwoButtonsDialog(context, visaTxt, getString(R.string.ok), getString(R.string.cancel), DialogInterface.OnClickListener { dialog, id ->
            topupViewModel.visa(VisaRequest(card.productId, card.productSystemClass, card.visaTotalAmount.toString(), PaymentSource.PASSOLIG_CARD.value))
        }, TopupFragmentVisaCancel)
    }
}
