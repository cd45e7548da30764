/*
 * Shows a card's in-process transactions for a date range, which defaults to the last 15 days up
 * to today. The card comes from the fragment arguments, and its productDci picks the request:
 * prepaid and debit cards fetch a transaction list directly, while credit cards first fetch card
 * info and, once that arrives, their transaction list. Every response comes back through the view
 * model's single state stream, and renderModel routes it by its runtime type. Tapping a credit row
 * opens an installment dialog whose picker is filled from the campaign matching that transaction.
 * Each picker choice sends a simulate request whose result updates the dialog, and agreeing sends
 * the installment request with the chosen count and the campaign's installCode.
 */
package com.symerex.passobank.Feature.Cards.CardTransaction.view

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.symerex.passobank.R
import com.symerex.passobank.Feature.CardApplication.interfaces.TransactionFilterListener
import com.symerex.passobank.Feature.Cards.CardTransaction.holder.CardTransactionsHolder
import com.symerex.passobank.Feature.Cards.CardTransaction.holder.CreditCardTransactionsInfoHolder
import com.symerex.passobank.Feature.Cards.CardTransaction.interfaces.CardInformationListener
import com.symerex.passobank.Feature.Cards.CardTransaction.viewmodel.InProcessViewModel
import com.symerex.passobank.Feature.Core.Base.BaseFragment
import com.symerex.passobank.Feature.Core.Enums.CardType
import com.symerex.passobank.Feature.Core.Model.CampaignListModel
import com.symerex.passobank.Feature.Core.Model.Card
import com.symerex.passobank.Feature.Core.Model.CreditCardInfoResponse
import com.symerex.passobank.Feature.Core.Model.CreditCardRequest
import com.symerex.passobank.Feature.Core.Model.CreditCardTransactionResponse
import com.symerex.passobank.Feature.Core.Model.MakeExpenseInstallmentRequest
import com.symerex.passobank.Feature.Core.Model.MakeExpenseInstallmentResponse
import com.symerex.passobank.Feature.Core.Model.MakeExpenseInstallmentSimulateRequest
import com.symerex.passobank.Feature.Core.Model.MakeExpenseInstallmentSimulateResponse
import com.symerex.passobank.Feature.Core.Model.State
import com.symerex.passobank.Feature.Core.Model.TransactionListCard
import com.symerex.passobank.Feature.Core.Model.TransactionRequest
import com.symerex.passobank.Feature.Core.Model.TransactionResponse
import com.symerex.passobank.Feature.Core.Utils.TimeUtils
import com.symerex.passobank.Network.Client.Enums.ErrorAction
import com.symerex.passobank.UI.components.ab_recycler.ABRecyclerHelper
import com.symerex.passobank.UI.components.ab_recycler.interfaces.ABRecyclerOperationsListener
import com.symerex.passobank.UI.components.ab_recycler.interfaces.ABTypeInterface
import com.symerex.passobank.UI.core.model.PickerItem
import com.symerex.passobank.UI.utils.DialogUtils

class InProcessFragment : BaseFragment(), ABRecyclerOperationsListener,
    CardInformationListener, TransactionFilterListener {
    /**
     * Set on each row click; the simulate and installment requests read its amount, transactionID
     * and provisionCode through !!, so it must hold a transaction by then.
     */
    var selectedTransaction: TransactionListCard? = null
    /**
     * Picker code of the last selection, sent as the installment count when the user agrees.
     */
    private var installCount: String = ""
    /**
     * installCode of the campaign that matched the selected transaction; empty when none matched.
     */
    private var installCode: String = ""
    private var transactionRequest: TransactionRequest? = null
    private var card: Card? = null
    private var creditCardInfoResponse: CreditCardInfoResponse? = null
    private var creditCardRequest: CreditCardRequest? = null
    private var filterDialog: Dialog?=null
    /**
     * The installment dialog opened last; renderModel and addPickerItems cast it to
     * InstallmentSimulateDialog, so they rely on getDialog having run first.
     */
    private var dialog: Dialog?=null
    private lateinit var helper: ABRecyclerHelper
    private var creditCardTransactionResponse: CreditCardTransactionResponse? = null
    /**
     * Credit rows in adapter order: the response itself as the first row, then its transactions
     * newest first, so a click position indexes straight into this list.
     */
    private val creditCardTransactionList = arrayListOf<ABTypeInterface>()
    private lateinit var viewModel: InProcessViewModel
    var noDataTextView: TextView? = null
    private lateinit var cardTransactionRecyclerView: RecyclerView
    private var campaignList = arrayListOf<CampaignListModel>()
    /**
     * Empty means no range chosen yet; because these are fields, a range picked through
     * onDateSelectionListener outlives a recreated view.
     */
    private var startDate: String = ""
    private var endDate: String = ""

    override fun getLayoutResource(): Int {
        return R.layout.fragment_layout_inprocess
    }

    /**
     * card!! throws unless the fragment was built through newInstance with a non-null card; the
     * request built here is replaced by requestInProcess.
     */
    override fun initViewsOnCreateView(view: View) {
        view.apply {
            noDataTextView = findViewById<View>(R.id.noDataTextView) as TextView
        }
        // The key must match the one written in newInstance.
        card = arguments?.getSerializable("SELECTED_CARD_BUNDLE_KEY") as Card?
        creditCardRequest = CreditCardRequest(cardNo = card!!.cardNo)
        transactionRequest = TransactionRequest(
            cardNo = card!!.cardNo,
            startDate = TimeUtils.getDate15DaysAgo(),
            endDate = TimeUtils.getDateNowString()
        )
        setToolbarVisibility(false)

    }

    override fun initViewsOnViewCreated(view: View) {
        viewModel = ViewModelProvider(this).get(InProcessViewModel::class.java)
        observeViewModel()

        cardTransactionRecyclerView =
            view.findViewById(R.id.cardTransactionRecyclerView)

        filterDialog = TransactionFilterDialog(requireContext())

        // Registers both row holders and exposes this fragment under the card_information_listener
        // key.
        helper = ABRecyclerHelper(context, cardTransactionRecyclerView).apply {
            setRecyclerOperationsListener(this@InProcessFragment)
            setRecyclerClickListener(this@InProcessFragment)
            addNewHolder(CardTransactionsHolder::class.java)
            addNewHolder(CreditCardTransactionsInfoHolder::class.java)
            addExtra("card_information_listener", this@InProcessFragment)
        }
        // On first creation both dates are empty and get the 15-day window; on a recreated view
        // the range chosen earlier is reloaded.
        if (startDate == "") {
            startDate = TimeUtils.getDate15DaysAgo()
        }
        if (endDate == "") {
            endDate = TimeUtils.getDateNowString()
        }
        requestInProcess(startDate, endDate)

    }

    /**
     * Reloads the current range without changing it.
     */
    fun getListData() {
        requestInProcess(startDate, endDate)
    }

    /**
     * Empty arguments fall back to the defaults, for example ("", "x") gives 15 days ago to x. The
     * result is stored in the fields, both requests are rebuilt, and one call is dispatched by
     * productDci.
     */
    private fun requestInProcess(passedStartDate: String, passedEndDate: String) {
        startDate = if (passedStartDate.isEmpty()) {
            TimeUtils.getDate15DaysAgo()
        } else {
            passedStartDate
        }

        endDate = if (passedEndDate.isEmpty()) {
            TimeUtils.getDateNowString()
        } else {
            passedEndDate
        }

        transactionRequest = TransactionRequest(
            cardNo = card!!.cardNo,
            startDate = startDate,
            endDate = endDate,

            )
        creditCardRequest = CreditCardRequest(cardNo = card!!.cardNo)
        val productDci = card?.productDci

        // A productDci outside these three sends no request and leaves the no-data text unchanged.
        when (productDci) {
            CardType.PrePaidCard.value -> {
                noDataTextView?.text = getString(R.string.card_transaction_no_data)
                transactionRequest?.let { viewModel.getTransactionList(it) }
            }
            CardType.DebitCard.value -> {
                noDataTextView?.text = getString(R.string.card_transaction_no_data)
                transactionRequest?.let { viewModel.getDebitTransactionList(it) }
            }
            CardType.CreditCard.value -> {
                noDataTextView?.text = getString(R.string.credit_card_transaction_no_data)
                // Only the info is requested here; renderModel asks for the transactions after it
                // arrives, so getCardLimit already has a value when the credit rows bind.
                creditCardRequest?.let { viewModel.getCreditCardInfo(it) }
            }
        }
    }

    companion object {
        fun newInstance(card: Card?): InProcessFragment {
            val bundle = Bundle()
            bundle.putSerializable(
                "SELECTED_CARD_BUNDLE_KEY",
                card
            )
            return InProcessFragment().apply {
                arguments = bundle
            }
        }
    }

    private fun observeViewModel() {
        // Bound to viewLifecycleOwner, so updates stop when the view is destroyed and the observer
        // is not registered twice when it is recreated.
        viewModel.state.observe(viewLifecycleOwner) { state ->
            state?.let {
                when (it) {
                    is State.Loading -> showProgress()
                    is State.Success<*> -> {
                        hideProgress()
                        // A Success carrying null data throws here.
                        renderModel(it.data!!)
                    }
                    is State.Error -> {
                        hideProgress()
                        DialogUtils.handleApiError(context, it.error)
                        // The recycler is cleared for every error action except Break, also for an
                        // error that carries no action.
                        if (it.error?.error?.action != ErrorAction.Break) {
                            helper.clear()
                        }
                    }
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * Independent type checks, so each response type takes exactly its own branch.
     */
    private fun renderModel(model: Any) {
        if (model is TransactionResponse) {
            // Prepaid and debit rows, newest first by realTimeInMillis.
            helper.insertAll(model.transactionList.sortedWith(compareByDescending { it.realTimeInMillis }))
        }
        if (model is CreditCardInfoResponse) {
            creditCardInfoResponse = model
            // Second step of the credit chain started in requestInProcess.
            creditCardTransactionRequest()
        }
        if (model is CreditCardTransactionResponse) {
            getCreditCardTransactionList(model)
        }
        if (model is MakeExpenseInstallmentSimulateResponse) {
            (dialog as InstallmentSimulateDialog).progressBar.visibility = View.GONE
            (dialog as InstallmentSimulateDialog).updateInstallmentInformation(model)
        }
        if (model is MakeExpenseInstallmentResponse) {
            // Shows the server's returnDesc; the dialog was already dismissed when the user
            // agreed.
            DialogUtils.showDialog(
                context,
                message = model.returnDesc,
                callback = {}
            )
        }

    }

    /**
     * For example, a response with three transactions gives four rows: the response as the first
     * row, then the transactions in descending transactionDate order. Null transactionList or
     * campaignList leaves just the first row or no campaigns.
     */
    private fun getCreditCardTransactionList(model: CreditCardTransactionResponse) {
        creditCardTransactionResponse = model
        // Each response replaces the rows and campaigns of the previous one.
        creditCardTransactionList.clear()
        campaignList.clear()
        creditCardTransactionList.add(model)
        if (model.transactionList != null) {
            creditCardTransactionList.addAll(model.transactionList!!.sortedWith(
                compareByDescending { it.transactionDate }
            ))
        }

        if (model.campaignList != null) {
            campaignList.addAll(model.campaignList!!)
        }

        helper.insertAll(creditCardTransactionList)
    }

    /**
     * Null until the credit card info response has been rendered.
     */
    override fun getCardLimit(): Double? {
        return creditCardInfoResponse?.cardLimit
    }

    /**
     * Shows exactly one of the no-data text and the list.
     */
    override fun onNoDataViewRequired(required: Boolean) {
        if (required) {
            noDataTextView?.visibility = View.VISIBLE
            cardTransactionRecyclerView.visibility = View.GONE
        } else {
            noDataTextView?.visibility = View.GONE
            cardTransactionRecyclerView.visibility = View.VISIBLE
        }
    }

    /**
     * Reuses the card-number request built in requestInProcess.
     */
    private fun creditCardTransactionRequest() {
        creditCardRequest?.let { viewModel.getCreditCardTransaction(it) }
    }

    /**
     * Creates a new dialog on each call and stores it in the dialog field, so later simulate
     * responses update the newest one. Each picker selection sends a simulate request, shows the
     * spinner and remembers the code for the agree button.
     */
    private fun getDialog(): InstallmentSimulateDialog {
        val dialog = InstallmentSimulateDialog(requireContext())
        this.dialog = dialog
        dialog.show()
        dialog.picker.setOnSelection { selValue, selCode ->
            creditCardMakeInstallmentSimulate(selCode)
            (this.dialog as InstallmentSimulateDialog).progressBar.visibility = View.VISIBLE
            installCount = selCode
        }
        dialog.agreeButton.setOnClickListener {
            creditCardMakeInstallment(installCount)
            (this.dialog as InstallmentSimulateDialog).dismiss()
        }
        dialog.disagreeButton.setOnClickListener {
            (this.dialog as InstallmentSimulateDialog).dismiss()
        }
        return dialog
    }

    /**
     * totalAmount is the selected transaction's amount as text.
     */
    private fun creditCardMakeInstallmentSimulate(installmentCount: String) {
        val simulateRequest = MakeExpenseInstallmentSimulateRequest(
            creditCardNo = card!!.cardNo,
            installmentCount = installmentCount,
            totalAmount = selectedTransaction!!.amount!!.toString(),
            transactionID = selectedTransaction!!.transactionID!!
        )
        viewModel.creditCardMakeInstallmentSimulate(simulateRequest)
    }

    /**
     * installCode comes from the campaign matched in onABRecyclerItemClick.
     */
    private fun creditCardMakeInstallment(installmentCount: String) {
        val creditCardMakeInstallmentRequest = MakeExpenseInstallmentRequest(
            cardNo = card!!.cardNo,
            installCode = installCode,
            installmentCount = installmentCount,
            provisionCode = selectedTransaction!!.provisionCode.toString(),
            transactionID = selectedTransaction!!.transactionID!!
        )
        viewModel.creditCardMakeInstallment(creditCardMakeInstallmentRequest)
    }

    /**
     * The range is inclusive: min 2 and max 4 give "2 Taksit", "3 Taksit" and "4 Taksit" with
     * codes "2", "3" and "4", and the first is preselected. A min above the max gives an empty
     * picker.
     */
    private fun addPickerItems(element: CampaignListModel) {
        val items: ArrayList<PickerItem> = arrayListOf()
        for (item in element.minInstallCount!!..element.maxInstallCount!!) {
            items.add(PickerItem("${item} Taksit", item.toString()))
        }
        (dialog as InstallmentSimulateDialog).picker.setTitleAndData(
            "",
            items
        )
        (dialog as InstallmentSimulateDialog).picker.setSelectedValue(0)
    }

    /**
     * Stores the new range and reloads with it.
     */
    override fun onDateSelectionListener(startDateValue: String, endDateValue: String) {
        this.startDate = startDateValue
        this.endDate = endDateValue
        requestInProcess(startDateValue, endDateValue)
    }

    /**
     * Period selection has no effect here.
     */
    override fun onPeriodSelectionListener(position: Int, periodDate: String) {
    }

    /**
     * The dialog is opened before the campaigns are applied, because addPickerItems writes into
     * it.
     */
    override fun onABRecyclerItemClick(item: Any, position: Int) {
        getDialog()
        selectedTransaction = creditCardTransactionList[position] as TransactionListCard
        // Every campaign whose transactionID matches is applied in order, so with duplicates the
        // last match sets both the picker items and installCode; with no match the picker stays
        // empty and installCode and installCount stay empty, not the previous transaction's.
        installCode = ""
        installCount = ""
        campaignList.forEach { campaign ->
            if (campaign.transactionID!! == selectedTransaction?.transactionID) {
                addPickerItems(campaign)
                installCode = campaign.installCode
            }
        }
    }
}
