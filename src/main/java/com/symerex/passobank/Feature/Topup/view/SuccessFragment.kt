/*
 * Shows the success screen after a top-up or Visa payment, then runs the optional card-storage and
 * Visa-order follow-ups through one SavedCardsViewModel. Every view-model result arrives on a
 * single state stream that observeViewModel hands to renderModel, which branches on the response
 * type. A successful card save stores its transId and calls getVisaOrder. If the returned order
 * does not exist, the user is asked to create one, and a yes answer calls saveVisaOrder. onCreate
 * must read the arguments and build the view model before initViewsOnViewCreated uses them.
 */
package com.symerex.passobank.Feature.Topup.view

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.symerex.passobank.Feature.Cards.CardStorage.viewmodel.SavedCardsViewModel
import com.symerex.passobank.Feature.Core.Base.BaseFragment
import com.symerex.passobank.Feature.Core.Enums.ActionType
import com.symerex.passobank.Feature.Core.Model.Card
import com.symerex.passobank.Feature.Core.Model.SavedCardStorageResponse
import com.symerex.passobank.Feature.Core.Model.State
import com.symerex.passobank.Feature.Core.Utils.AnalyticsLogHelper
import com.symerex.passobank.Feature.Topup.model.VisaOrderGetResponse
import com.symerex.passobank.Feature.Topup.model.VisaOrderSaveResponse
import com.symerex.passobank.R
import com.symerex.passobank.UI.core.extensions.finishWithoutTriggerPassoBankDelegate
import com.symerex.passobank.UI.core.extensions.setClickListener
import com.symerex.passobank.UI.utils.DialogUtils

class SuccessFragment : BaseFragment(), View.OnClickListener {

    private lateinit var actionType: ActionType
    private var isCardSave: Boolean? = false
    /**
     * This copies isCardSave at construction, so it starts as false; onCreate then overwrites it
     * from the arguments whenever arguments exist.
     */
    private var isPaymentFromSavedCard: Boolean? = isCardSave

    private var card: Card? = null
    private var transID: String? = null

    private lateinit var viewModel: SavedCardsViewModel

    override fun getLayoutResource(): Int {
        return R.layout.fragment_success
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // actionType is lateinit and is read by getMessage and the analytics check, so the
            // arguments must carry this key with a non-null ActionType or the cast fails.
            actionType = it.get("PASSOBANK_ACTION_TYPE_BUNDLE_KEY") as ActionType
            isCardSave = it.get("CARD_SAVE_SWITCH_BUNDLE_KEY") as Boolean?
            isPaymentFromSavedCard =
                it.get("IS_PAYMENT_FROM_SAVED_CARD") as Boolean?
            card = it.getSerializable("SELECTED_CARD_BUNDLE_KEY") as Card?
            transID = it.getSerializable("TRANS_ID") as String?
        }
        // Using the fragment as the store owner scopes the view model to this screen.
        viewModel = ViewModelProvider(this).get(SavedCardsViewModel::class.java)
    }

    override fun initViewsOnViewCreated(view: View) {
        super.initViewsOnViewCreated(view)
        // The observer is registered before saveStoredCard may start below, so the Loading,
        // Success and Error states of that call reach renderModel.
        observeViewModel()
        baseActivity?.setToolbarBgDrawable(R.drawable.process_success_toolbar_bg)
        baseActivity?.backButtonVisibility = View.GONE
        requireView().findViewById<AppCompatButton>(R.id.okButton).setClickListener(this)
        requireView().findViewById<AppCompatButton>(R.id.saveCardButton).setClickListener(this)
        requireView().findViewById<TextView>(R.id.messageView).text = getMessage()
        // With the save switch on, storage starts automatically with no button press.
        if (isCardSave == true) viewModel.saveStoredCard()
        // The save button shows only when the payment did not use a saved card and no automatic
        // save is running; both other cases hide it.
        if (isPaymentFromSavedCard == true) {
            requireView().findViewById<AppCompatButton>(R.id.saveCardButton).visibility = View.GONE
        } else if (isCardSave == true) {
            requireView().findViewById<AppCompatButton>(R.id.saveCardButton).visibility = View.GONE
        } else {
            requireView().findViewById<AppCompatButton>(R.id.saveCardButton).visibility =
                View.VISIBLE
        }
        // analytic view
        if (card != null && actionType == ActionType.Visa) {
            card?.let {
                AnalyticsLogHelper.logMobileVisaSuccessEvent(it)
            }
        }
        // A saved-card payment needs no storage step, so it goes straight to the Visa-order
        // lookup.
        if (isPaymentFromSavedCard == true) {
            requireView().findViewById<AppCompatButton>(R.id.saveCardButton).visibility = View.GONE
            getVisaOrder()
        }
    }

    override fun onClick(v: View) {
        when (v) {
            // Views are matched by comparing the clicked view with the ones found by id in the
            // current layout.
            requireView().findViewById<AppCompatButton>(R.id.okButton) -> {
                // If the card list is on the back stack, the container activity is reopened at
                // that list and this activity closes without notifying the PassoBank delegate;
                // otherwise the activity just finishes.
                if (baseActivityOperations?.hasOnBackStack(R.id.cardListFragment) == true) {
                    navigationManager.startPassoContainerActivity(R.id.cardListFragment)
                    activity.finishWithoutTriggerPassoBankDelegate()
                } else {
                    activity?.finish()
                }
            }
            requireView().findViewById<AppCompatButton>(R.id.saveCardButton) -> viewModel.saveStoredCard()
        }
    }

    /**
     * For example, ActionType.Visa gives the Visa success text, and any type other than Topup or
     * Visa falls back to the toolbar title string.
     */
    private fun getMessage(): String {
        return getString(
            when (actionType) {
                ActionType.Topup -> R.string.process_success_topup_message
                ActionType.Visa -> R.string.process_success_visa_message
                else -> R.string.process_success_toolbar_title
            }
        )
    }

    private fun getVisaOrder() {
        // The lookup needs both a transaction id and a non-empty card number, so it silently does
        // nothing if either is missing.
        if (transID.isNullOrEmpty()) return
        if (card == null || card?.cardNo.isNullOrEmpty()) return
        card?.cardNo?.let { cardNo -> viewModel.getVisaOrder(cardNo) }
    }

    private fun saveVisaOrder() {
        if (transID.isNullOrEmpty()) return
        // The order is saved only when both the card number and transID are non-null.
        card?.cardNo?.let { cardNo -> transID?.let { transId -> viewModel.saveVisaOrder(cardNo, transId) } }
    }

    private fun observeViewModel() {
        viewModel.getState().observe(viewLifecycleOwner, object : Observer<State> {
            override fun onChanged(it: State?) {
                when (it) {
                    is State.Loading -> showProgress()
                    is State.Success<*> -> {
                        hideProgress()
                        // A Success state must carry non-null data because of the !! here.
                        renderModel(it.data!!)
                    }
                    is State.Error -> {
                        hideProgress()
                        DialogUtils.handleApiError(activity, it.error)
                    }
                    else -> {
                    }
                }
            }
        })
    }

    private fun renderModel(model: Any) {
        // The three checks are independent, so a model matching none of the types is ignored.
        if (model is SavedCardStorageResponse) {
            cardStorageResult(model)
        }

        // Only a lookup that reports no existing order prompts the user; an existing order
        // produces no UI.
        if (model is VisaOrderGetResponse && !model.isVisaOrderExist) {
            showVisaOrderDialog()
        }

        if (model is VisaOrderSaveResponse && model.isSuccess) {
            DialogUtils.showDialog(
                context,
                getString(R.string.visa_order_dialog_success)
            ) {}
        }
    }

    private fun cardStorageResult(response: SavedCardStorageResponse) {
        // On success the new transId replaces any id from the arguments before the Visa-order
        // lookup runs, and the analytics event is logged only when procReturnCode is "00".
        if (response.success) {
            requireView().findViewById<AppCompatButton>(R.id.saveCardButton).visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.saveCardStatus).text =
                getString(R.string.card_storage_success)
            transID = response.transId
            getVisaOrder()
            if (response.procReturnCode == "00")
                AnalyticsLogHelper.logCardStorageEvent()
        } else if (response.procReturnCode == "89") {
            requireView().findViewById<AppCompatButton>(R.id.saveCardButton).visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.saveCardStatus).text =
                getString(R.string.card_storage_already_saved)
        } else {
            requireView().findViewById<AppCompatButton>(R.id.saveCardButton).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.saveCardStatus).text =
                getString(R.string.card_storage_error)
        }
    }

    private fun showVisaOrderDialog() {
        // The positive button saves the Visa order before dismissing; the negative button only
        // dismisses.
        DialogUtils.showTwoButtonsDialog(
            context,
            getString(R.string.visa_order_dialog_text),
            getString(R.string.yes),
            getString(R.string.no),
            DialogInterface.OnClickListener { di, _ ->
                saveVisaOrder()
                di?.dismiss()
            },
            DialogInterface.OnClickListener { di, _ ->
                di?.dismiss()
            })
    }
}
