/*
 * Shows a card's incoming transactions or pending provisions for a date range in a recycler list,
 * choosing which request to send from the card's product type. The card comes from the fragment
 * arguments, and when the view is created the view model's state is observed and a recycler helper
 * is set up with one holder type. getListData sends the first request only once, and later date
 * selections from the filter listener send new ones. Results come back through the view model's
 * state, are filtered and sorted, and are inserted into the helper, which calls back to show or
 * hide the empty-state text.
 */
package com.symerex.passobank.Feature.Cards.CardTransaction.view

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.symerex.passobank.Feature.CardApplication.interfaces.TransactionFilterListener
import com.symerex.passobank.Feature.Cards.CardTransaction.holder.CardTransactionsHolder
import com.symerex.passobank.Feature.Cards.CardTransaction.viewmodel.WaitingProvisionsViewModel
import com.symerex.passobank.Feature.Core.Base.BaseFragment
import com.symerex.passobank.Feature.Core.Enums.CardType
import com.symerex.passobank.Feature.Core.Enums.DebitCreditFlag
import com.symerex.passobank.Feature.Core.Model.Card
import com.symerex.passobank.Feature.Core.Model.PendingProvisionsResponse
import com.symerex.passobank.Feature.Core.Model.State
import com.symerex.passobank.Feature.Core.Model.TransactionListResponse
import com.symerex.passobank.Feature.Core.Model.TransactionRequest
import com.symerex.passobank.Feature.Core.Model.TransactionResponse
import com.symerex.passobank.Feature.Core.Utils.TimeUtils
import com.symerex.passobank.R
import com.symerex.passobank.UI.components.ab_recycler.ABRecyclerHelper
import com.symerex.passobank.UI.utils.DialogUtils

class WaitingProvisionsFragment : BaseFragment(), TransactionFilterListener {

    companion object {
        /**
         * The card is stored under the same key that initViewsOnCreateView reads back. It must not
         * be null, because that method and requestWaitingProvisions read cardNo through card!!.
         */
        fun newInstance(card: Card?): WaitingProvisionsFragment {
            val args = Bundle().apply {
                putSerializable("SELECTED_CARD_BUNDLE_KEY", card)
            }
            return WaitingProvisionsFragment().apply {
                arguments = args
            }
        }
    }

    /**
     * Both lateinit fields are set in initViewsOnViewCreated, so getListData and any state
     * delivery must come after it.
     */
    private lateinit var viewModel: WaitingProvisionsViewModel

    private lateinit var helper: ABRecyclerHelper

    /**
     * Once this is true, getListData does nothing more, and nothing in this class sets it back to
     * false. Date filter changes call requestWaitingProvisions directly and skip this guard.
     */
    private var isListLoaded = false

    private var card: Card? = null

    private var transactionRequest: TransactionRequest? = null

    private var noDataTextView: TextView? = null

    /**
     * An empty string means no date has been chosen yet. It is replaced by a 15-day window ending
     * today.
     */
    private var startDate: String = ""
    private var endDate: String = ""

    override fun getLayoutResource(): Int {
        return R.layout.fragment_layout_inprocess
    }

    override fun initViewsOnCreateView(view: View) {

        noDataTextView = view.findViewById<View>(R.id.noDataTextView) as TextView

        setToolbarVisibility(false)

        // get card from bundle
        card = arguments?.getSerializable("SELECTED_CARD_BUNDLE_KEY") as Card?

        transactionRequest = TransactionRequest(card!!.cardNo, TimeUtils.getDate15DaysAgo(), TimeUtils.getDateNowString())
    }

    override fun initViewsOnViewCreated(view: View) {
        viewModel = ViewModelProvider(this).get(WaitingProvisionsViewModel::class.java)

        observeViewModel()

        //init recycler view
        helper = ABRecyclerHelper(context, requireView().findViewById<RecyclerView>(R.id.cardTransactionRecyclerView))
        helper.setRecyclerOperationsListener(this)
        helper.setRecyclerClickListener(this)
        helper.addNewHolder(CardTransactionsHolder::class.java)

        // Defaults are filled in only when the dates are still empty, so a range already chosen on
        // this fragment instance is kept when the view is rebuilt.
        if (startDate == "" ) {
            startDate = TimeUtils.getDate15DaysAgo()
        }

        if (endDate == "") {
            endDate = TimeUtils.getDateNowString()
        }

    }

    fun getListData() {
        if (!isListLoaded) {
            requestWaitingProvisions(startDate, endDate)
            isListLoaded = true
        }
    }

    /**
     * Empty arguments fall back to the default window, and the request is rebuilt from the stored
     * dates. A prepaid card calls getTransactionList, a debit card calls getDebitTransactionList
     * and a credit card calls getPendingProvisionsList. Any other productDci sends no request and
     * leaves the no-data text as it was.
     */
    private fun requestWaitingProvisions(startDate: String, endDate: String) {

        this.startDate = if (startDate == "") TimeUtils.getDate15DaysAgo() else startDate
        this.endDate = if (endDate == "") TimeUtils.getDateNowString() else endDate

        this.transactionRequest = TransactionRequest(card!!.cardNo, this.startDate, this.endDate)
        when (card?.productDci) {
            CardType.PrePaidCard.value -> {
                // The message is set before the request, so it is already in place if the helper
                // reports an empty list.
                this.noDataTextView?.text = getString(R.string.card_transaction_no_data)
                transactionRequest?.let { viewModel.getTransactionList(it) }
            }
            CardType.DebitCard.value -> {
                this.noDataTextView?.text = getString(R.string.card_transaction_no_data)
                transactionRequest?.let { viewModel.getDebitTransactionList(it) }
            }
            CardType.CreditCard.value -> {
                this.noDataTextView?.text = getString(R.string.card_transaction_credit_no_data)
                transactionRequest?.let { viewModel.getPendingProvisionsList(it) }
            }
        }
    }

    private fun observeViewModel() {
        // The observer is tied to the view's lifecycle, so the one registered for an earlier view
        // of this fragment is removed with that view.
        viewModel.state.observe(viewLifecycleOwner, Observer { state ->
            when (state) {
                is State.Loading -> showProgress()
                is State.Success<*> -> {
                    hideProgress()
                    // A Success state must carry non-null data, because data!! throws otherwise.
                    renderModel(state.data!!)
                }
                is State.Error -> {
                    hideProgress()

                    DialogUtils.handleApiError(context, state.error)
                }
                else -> {
                }
            }
        })
    }

    /**
     * Only the two response types below are rendered, and any other model is ignored. Transaction
     * responses are cut down to incoming entries, and both kinds are sorted newest first by
     * realTimeInMillis.
     */
    private fun renderModel(model: Any) {
        if (model is TransactionResponse) {
            val incomingTransactions = getIncomingTransactionsFromList(model.transactionList)

            helper.insertAll(incomingTransactions.sortedByDescending { it.realTimeInMillis })
        }
        if (model is PendingProvisionsResponse) {
            helper.insertAll(model.provisions.sortedByDescending { it.realTimeInMillis })
        }
    }

    /**
     * The helper calls this through the operations listener registered in initViewsOnViewCreated.
     * At any time exactly one of the empty text and the list is visible.
     */
    override fun onNoDataViewRequired(required: Boolean) {
        if (required) {
            noDataTextView?.visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.cardTransactionRecyclerView).visibility =
                    View.GONE
        } else {
            noDataTextView?.visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.cardTransactionRecyclerView).visibility =
                    View.VISIBLE
        }
    }

    /**
     * Keeps input order. For example, entries flagged incoming, outgoing and incoming give a
     * two-item list holding the first and third.
     */
    private fun getIncomingTransactionsFromList(list: ArrayList<TransactionListResponse>) : ArrayList<TransactionListResponse> {
        val incomingTransactions = ArrayList<TransactionListResponse>()
        for (model in list) {
            if (model.debitCreditFlag == DebitCreditFlag.INCOMING_TRANSFER.value) {
                incomingTransactions.add(model)
            }
        }

        return incomingTransactions
    }

    /**
     * The dates are stored first, and requestWaitingProvisions then swaps either one for its
     * default if it is empty.
     */
    override fun onDateSelectionListener(startDate: String, endDate: String) {
        this.startDate = startDate
        this.endDate = endDate

        requestWaitingProvisions(startDate, endDate)
    }

    /**
     * Period selection is ignored, so only an explicit date range triggers a reload.
     */
    override fun onPeriodSelectionListener(position: Int, periodDate: String) {
    }

}
