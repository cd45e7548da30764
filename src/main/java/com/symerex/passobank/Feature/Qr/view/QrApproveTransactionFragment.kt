/*
 * Shows a QR payment for approval: receiver, amount, a payment-purpose picker, the paying card and
 * an optional spot-credit offer. Arguments are read in onCreate and the views are bound in
 * initViewsOnCreateView, where one observer is attached to both view models. Each resume
 * re-applies the argument card and requests EFT purposes and the spot-credit option again.
 * Successful results are routed by type: a ResponseBody opens the result screen, and an
 * EftPurposeAndSpotCreditOptionResponse fills the picker, the spot-credit area and the card
 * display.
 */
package com.symerex.passobank.Feature.Qr.view

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.symerex.passobank.R
import com.symerex.passobank.Feature.Cards.CardList.viewmodel.CardListViewModel
import com.symerex.passobank.Feature.Core.Base.BaseFragment
import com.symerex.passobank.Feature.Core.Enums.ActionType
import com.symerex.passobank.Feature.Core.Model.Card
import com.symerex.passobank.Feature.Core.Model.State
import com.symerex.passobank.Feature.Qr.api.model.EftPurpose
import com.symerex.passobank.Feature.Qr.api.model.QrPaymentRequest
import com.symerex.passobank.Feature.Qr.viewmodel.QrApproveTransactionViewModel
import com.symerex.passobank.Network.Client.Models.Pojo.EftPurposeAndSpotCreditOptionResponse
import com.symerex.passobank.Network.Client.Models.Pojo.EftPurposesResponse
import com.symerex.passobank.Network.Client.Models.Pojo.PayWithSpotCreditOptionRequest
import com.symerex.passobank.Network.Client.Models.Pojo.PayWithSpotCreditOptionResponse
import com.symerex.passobank.UI.components.ABPickerDialog
import com.symerex.passobank.UI.components.CardComponent
import com.symerex.passobank.UI.core.extensions.convertToMoney
import com.symerex.passobank.UI.core.extensions.setClickListener
import com.symerex.passobank.UI.core.model.PickerItem
import com.symerex.passobank.UI.utils.DialogUtils
import okhttp3.ResponseBody
import java.util.ArrayList

class QrApproveTransactionFragment : BaseFragment() {

    private var tvReceiverName: TextView? = null
    private var tvAmount: TextView? = null
    private var btnOk: Button? = null
    private var btnCancel: Button? = null
    private var btnCreditApply: Button? = null
    private var btnTopup: Button? = null
    private var viewModelQr: QrApproveTransactionViewModel? = null
    private var viewModel: CardListViewModel? = null
    internal var card: Card? = null
    private var payWithSpotCreditText: TextView? = null
    private lateinit var spotCreditLayout: FrameLayout
    private var isCreditShow = true
    internal var companyName = ""
    private var qrString = ""
    private var eftPurposeAndSpotCreditOptionResponse: EftPurposeAndSpotCreditOptionResponse? = null
    internal var qrPaymentAmount = ""
    private var paymentTypePicker: ABPickerDialog? = null
    private var cardComponent: CardComponent? = null
    private var creditCardRadioButton: RadioButton? = null
    /**
     * While false, onResume resets mSelectedCard to the argument card; setCardInformation sets it
     * back to false.
     */
    private var isFromCard = false
    private var mSelectedCard: Card? = null
    /**
     * The last card list received, kept so onResume can match the selected card against it again.
     */
    private var cards: List<Card>? = null
    /**
     * Code of the chosen purpose, sent with the payment through toString(), so a null value is
     * sent as the text "null".
     */
    internal var selectedPaymentType: String? = null
    /**
     * Decides the picker's default purpose in handleEftPurposesResponse.
     */
    private var isAmountFromQR: Boolean = false

    override fun getLayoutResource(): Int {
        return R.layout.fragment_transaction_approve
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.arguments?.let {
            // A non-null cast, so a missing card argument throws here instead of leaving card
            // null.
            card = it.getSerializable("SELECTED_CARD_BUNDLE_KEY") as Card
            companyName = it.getString("COMPANY_NAME") ?: ""
            qrString = it.getString("QR_STRING") ?: ""
            qrPaymentAmount = it.getString("QR_PAYMENT_AMOUNT") ?: ""
            isAmountFromQR = it.getBoolean("IS_AMOUNT_FROM_QR_CODE", false)
            // A nullable cast: when absent, nothing is prefilled and the view waits for the
            // request made in onResume.
            eftPurposeAndSpotCreditOptionResponse =
                it.getSerializable("QR_EFT_PURPOSE_AND_SPOT_CREDIT_OPTION") as EftPurposeAndSpotCreditOptionResponse?
        }
    }

    override fun initViewsOnCreateView(view: View) {
        super.initViewsOnCreateView(view)
        initViews(view)
        viewModel = ViewModelProvider(this)[CardListViewModel::class.java]
        // Built directly rather than through ViewModelProvider, so each view creation gets a new
        // instance tied to the activity.
        viewModelQr =
            QrApproveTransactionViewModel(activity as LifecycleOwner)

        observeViewModel()

        tvReceiverName?.text = this.companyName
        tvAmount?.text = qrPaymentAmount.toDouble().convertToMoney()

        // Renders the response passed in the arguments at once. mSelectedCard is still null at
        // this point, so no card matches yet; the list is cached, and the call in onResume applies
        // it.
        eftPurposeAndSpotCreditOptionResponse?.let {
            handleEftPurposesAndCreditPreApprovedResponse(it)
        }
    }

    override fun onResume() {
        super.onResume()
        // On the first resume cards may still be null, and then only mSelectedCard is set.
        if (!isFromCard) {
            mSelectedCard = card
            cards?.let { handleCardListResponse(it) }
        }
        // The reply reaches renderModel through the shared observer.
        viewModelQr?.getEftPurposesAndpayWithSpotCreditOption(
            PayWithSpotCreditOptionRequest("", qrPaymentAmount)
        )
    }

    private fun initViews(view: View) {
        tvReceiverName = view.findViewById(R.id.tvReceiverName)
        tvAmount = view.findViewById(R.id.tvPaymentAmount)
        btnOk = view.findViewById(R.id.btnOk)
        btnCancel = view.findViewById(R.id.btnCancel)
        btnCreditApply = view.findViewById(R.id.btnCreditApply)
        btnTopup = view.findViewById(R.id.btnTopup)
        paymentTypePicker = view.findViewById(R.id.spActionType)
        cardComponent = view.findViewById(R.id.cardComponent)

        spotCreditLayout = view.findViewById(R.id.spotCreditLayout)
        payWithSpotCreditText = view.findViewById(R.id.payWithSpotCreditText)

        btnTopup?.setClickListener { openTopup() }

        // The layout must contain spActionType, or this throws.
        paymentTypePicker!!.setHintText(requireContext().getString(R.string.payment_type))

        btnCreditApply?.setClickListener { openSpot() }

        btnOk?.setClickListener(QrApproveTransactionOkClick(this))

        btnCancel?.setClickListener { requireActivity().finish() }
    }

    private fun openTopup() {
        val bundle = Bundle()
        bundle.putSerializable("SELECTED_CARD_BUNDLE_KEY", this.card)
        bundle.putSerializable("PASSOBANK_ACTION_TYPE_BUNDLE_KEY", ActionType.Topup)
        navigationManager.nextFragment(R.id.action_to_topupFragment, bundle)
    }

    private fun openSpot() {
        navigationManager.navigateToFragment(null, ActionType.SpotCredit)
    }

    /**
     * Sends the card number ("null" if card is null), the raw QR string, the amount and the
     * purpose code. A ResponseBody reply leads to handleQrResponse.
     */
    internal fun callQRPaymentRequest() {
        viewModelQr?.qrPayment(
            requireContext(), QrPaymentRequest(
                card?.cardNo.toString(),
                qrString,
                "",
                qrPaymentAmount, selectedPaymentType.toString()
            )
        )
    }


    private fun changeButtonVisibility(response: PayWithSpotCreditOptionResponse?) {
        // Only the result "E" shows the spot-credit area; any other result or a null response
        // hides it.
        if (response?.result == "E") {
            isCreditShow = true
            spotCreditLayout.visibility = View.VISIBLE

        } else {
            isCreditShow = false
            spotCreditLayout.visibility = View.GONE

        }
    }

    private fun setCardInformation(paymentCard: Card) {
        // Example: a limit of 100.0 with an amount of "150.00" shows Top-up, hides OK and turns
        // the credit button green. A limit of 150.0 shows OK, because the check is inclusive.
        if (paymentCard.cardAvailableLimit >= qrPaymentAmount.toDouble()) {
            btnOk?.visibility = View.VISIBLE
            btnTopup?.visibility = View.GONE
        } else {
            btnTopup?.visibility = View.VISIBLE
            btnOk?.visibility = View.GONE
            btnCreditApply?.setBackgroundColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.green,
                    null
                )
            )
        }

        creditCardRadioButton?.visibility = View.VISIBLE
        creditCardRadioButton?.isChecked = true

        cardComponent?.setCardWithoutDataset(paymentCard)

        // Lets the next onResume re-apply the argument card.
        isFromCard = false

    }

    private fun observeViewModel() {
        // Shared by both view models, so loading and errors look the same for card and QR calls.
        // Success data is forced non-null.
        val observer = Observer<State?> {
            when (it) {
                is State.Loading -> {
                    showProgress()
                }

                is State.Success<*> -> {
                    hideProgress()
                    renderModel(it.data!!)
                }

                is State.Error -> {
                    hideProgress()
                    DialogUtils.handleApiError(context, it.error, true)
                }
            }
        }
        viewModelQr!!.state.observe(viewLifecycleOwner, observer)
        viewModel!!.state.observe(viewLifecycleOwner, observer)
    }


    private fun renderModel(model: Any) {
        // Two independent checks. Success data of any other type is ignored.
        if (model is ResponseBody)
            handleQrResponse()

        if (model is EftPurposeAndSpotCreditOptionResponse)
            handleEftPurposesAndCreditPreApprovedResponse(model)

    }

    private fun handleEftPurposesAndCreditPreApprovedResponse(model: EftPurposeAndSpotCreditOptionResponse) {
        // Each part is optional. The card list is handled last, after the purpose and credit parts
        // have been applied.
        model.eftPurposesResponse?.let { handleEftPurposesResponse(it) }

        model.payWithSpotCreditOptionResponse?.let {
            updateSpotCreditText(it)
            changeButtonVisibility(it)
        }
        model.cardListResponse?.let { handleCardListResponse(it) }
    }

    private fun updateSpotCreditText(response: PayWithSpotCreditOptionResponse) {
        response.textMessage?.let {
            payWithSpotCreditText?.text = it
        }
    }

    /**
     * Stores the list first, so a later onResume can re-run the match.
     */
    private fun handleCardListResponse(model: List<Card>) {
        cards = model

        // Cards are compared by cardNo. If several cards match, each one is applied and the last
        // match stays on screen.
        model.indices.forEach {
            if (cards!![it].cardNo == mSelectedCard?.cardNo) {
                setCardInformation(cards!![it])
            }
        }
    }

    /**
     * Passes the same argument keys that onCreate reads, so the result screen gets the payment
     * details unchanged.
     */
    private fun handleQrResponse() {
        val bundle = Bundle()
        with(bundle) {
            putString("COMPANY_NAME", companyName)
            putString("QR_STRING", qrString)
            putString("QR_PAYMENT_AMOUNT", qrPaymentAmount)
            putSerializable("SELECTED_CARD_BUNDLE_KEY", card)
            putBoolean("IS_AMOUNT_FROM_QR_CODE", isAmountFromQR)
        }
        navigationManager.nextFragment(R.id.action_to_qrResultFragment, bundle)
    }

    private fun handleEftPurposesResponse(model: EftPurposesResponse) {
        val pickerData: MutableList<PickerItem> = ArrayList()
        var defaultPurposeIndex = 0
        // If several purposes have the value "04", the last one wins.
        model.eftPurposes.forEachIndexed { index, purpose: EftPurpose ->
            pickerData.add(PickerItem(purpose.purposeName, purpose.purposeValue))
            if (purpose.purposeValue == "04")
                defaultPurposeIndex = index
        }

        // Purpose "04" is preselected only when the amount came from the QR code; otherwise the last entry
        if (!isAmountFromQR) defaultPurposeIndex = pickerData.size - 1
        // A type picked before stays picked when the purposes are loaded again (on every resume)
        pickerData.indexOfFirst { it.code == selectedPaymentType }.takeIf { it >= 0 }?.let { defaultPurposeIndex = it }

        // Example: for purposes "01", "04", "09", index 1 is preselected when the amount came from
        // the QR code and index 2 otherwise. If "01" was picked before, index 0 is kept.
        paymentTypePicker?.setTitleAndData(getString(R.string.payment_type), pickerData)
        paymentTypePicker?.setSelectedValue(defaultPurposeIndex)

        // With an empty purpose list, defaultPurposeIndex is -1 or 0, and this lookup throws
        // IndexOutOfBoundsException.
        selectedPaymentType = pickerData[defaultPurposeIndex].code

        // Later choices replace the default. The stored code is what callQRPaymentRequest sends.
        paymentTypePicker?.setOnSelection { _, selectedItem -> selectedPaymentType = selectedItem }
    }
}
