/*
 * Shows one card's transactions, fetched according to the card's productDci: prepaid and debit
 * cards request a list for a date range, and credit cards first fetch their statements, then the
 * transactions of one statement period. Every response returns through the view model's single
 * state stream, and renderModel routes it by runtime type. The date range, statement list,
 * selected period index and that period's date and currency are shared fields that the request and
 * render paths read and update. The card, view model and helper are set in initViewsOnCreateView
 * and initViewsOnViewCreated, so both must run before getListData or a filter callback.
 */
package com.symerex.passobank.Feature.Cards.CardTransaction.view

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.symerex.passobank.Feature.CardApplication.interfaces.TransactionFilterListener
import com.symerex.passobank.Feature.Cards.CardTransaction.holder.CardTransactionsHolder
import com.symerex.passobank.Feature.Cards.CardTransaction.holder.CreditCardExtrasHolder
import com.symerex.passobank.Feature.Cards.CardTransaction.interfaces.StatementListListener
import com.symerex.passobank.Feature.Cards.CardTransaction.viewmodel.StatementViewModel
import com.symerex.passobank.Feature.Core.Base.BaseFragment
import com.symerex.passobank.Feature.Core.Enums.CardType
import com.symerex.passobank.Feature.Core.Enums.DebitCreditFlag
import com.symerex.passobank.Feature.Core.Model.Card
import com.symerex.passobank.Feature.Core.Model.CreditCardRequest
import com.symerex.passobank.Feature.Core.Model.State
import com.symerex.passobank.Feature.Core.Model.StatementInfo
import com.symerex.passobank.Feature.Core.Model.StatementInfoResponse
import com.symerex.passobank.Feature.Core.Model.StatementTransactionRequest
import com.symerex.passobank.Feature.Core.Model.TransactionListResponse
import com.symerex.passobank.Feature.Core.Model.TransactionRequest
import com.symerex.passobank.Feature.Core.Model.TransactionResponse
import com.symerex.passobank.Feature.Core.Model.TransactionsInfo
import com.symerex.passobank.Feature.Core.Utils.TimeUtils
import com.symerex.passobank.R
import com.symerex.passobank.UI.components.ab_recycler.ABRecyclerHelper
import com.symerex.passobank.UI.utils.DialogUtils

/**
 * Receives date-range and statement-period choices through TransactionFilterListener and re-enters
 * the same request path for each one.
 */
class StatementFragment : BaseFragment(), TransactionFilterListener {

    /**
     * Assigned in initViewsOnViewCreated; any request made before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: StatementViewModel

    private lateinit var helper: ABRecyclerHelper
    private lateinit var cardTransactionRecyclerView: RecyclerView

    /**
     * Must be non-null: initViewsOnCreateView and every request path dereference it with !!, so
     * newInstance(null) fails when the view is created.
     */
    private var card: Card? = null

    private var statementListListener: StatementListListener? = null

    /**
     * Rebuilt by requestStatement from the card number and the current range, and read only by the
     * prepaid and debit paths.
     */
    private var transactionRequest: TransactionRequest? = null
    private var creditCardRequest: CreditCardRequest? = null

    /**
     * Guards getListData so that only its first call sends a request.
     */
    private var isListLoaded = false

    /**
     * An empty string means no date chosen yet; initViewsOnViewCreated and requestStatement both
     * replace it with the date 15 days ago, and endDate with today.
     */
    private var startDate = ""
    private var endDate = ""
    /**
     * Index into statementList of the credit-card period shown; getTransactionList also uses it to
     * pick the header row.
     */
    private var selectedPeriodPosition = 0
    /**
     * Stays empty until a StatementInfo arrives; while it is empty, a credit-card request fetches
     * the statements, and afterwards it re-requests the selected period instead.
     */
    private var statementList: List<StatementInfoResponse> = mutableListOf()

    /**
     * Copied from the selected statementList entry before each period request.
     */
    private var statementDate: String = ""
    private var currencyCode: String = ""


    companion object {

        /**
         * The argument key must match the one read back in initViewsOnCreateView.
         */
        fun newInstance(card: Card?): StatementFragment {

            val args = Bundle()
            args.putSerializable("SELECTED_CARD_BUNDLE_KEY", card)
            val fragment = StatementFragment()
            fragment.arguments = args

            return fragment

        }

    }


    override fun getLayoutResource(): Int {

        return R.layout.fragment_layout_inprocess

    }

    override fun initViewsOnCreateView(view: View) {

        // Looked up as nullable, so a layout without this view leaves the text unset instead of
        // throwing.
        val emptyCardTransactionTextView: TextView? = view.findViewById(R.id.noDataTextView)
        emptyCardTransactionTextView?.text = getString(R.string.card_transaction_no_data)

        setToolbarVisibility(false)

        // The default request built next spans the last 15 days up to today.
        card = arguments?.getSerializable("SELECTED_CARD_BUNDLE_KEY") as Card?

        transactionRequest = TransactionRequest(card!!.cardNo, TimeUtils.getDate15DaysAgo(), TimeUtils.getDateNowString())

    }

    override fun initViewsOnViewCreated(view: View) {

        // Scoped to this fragment, so sibling fragments in the same activity get their own
        // instance.
        viewModel = ViewModelProvider(this)[StatementViewModel::class.java]

        // Must follow the assignment above because it reads viewModel.state.
        observeViewModel()

        cardTransactionRecyclerView = view.findViewById(R.id.cardTransactionRecyclerView)

        // The card is also passed to the helper as an extra, under the same key used for the
        // fragment arguments.
        helper = ABRecyclerHelper(context, cardTransactionRecyclerView)
        helper.setRecyclerOperationsListener(this)
        helper.setRecyclerClickListener(this)
        helper.addNewHolder(CardTransactionsHolder::class.java)
        helper.addNewHolder(CreditCardExtrasHolder::class.java)
        card?.let {
            helper.addExtra("SELECTED_CARD_BUNDLE_KEY", it)
        }

        // Only empty values get defaults, so a range already set by onDateSelectionListener is
        // kept.
        if (startDate == "") {
            startDate = TimeUtils.getDate15DaysAgo()
        }
        if (endDate == "") {
            endDate = TimeUtils.getDateNowString()
        }
        // A new view shows no rows: the tab pager removes this fragment, and its view model with
        // it, when the tab leaves the screen, so the next selection loads the list again.
        isListLoaded = false

    }

    /**
     * The first call requests with the current range and sets the flag; later calls do nothing
     * until initViewsOnViewCreated clears it. The flag is set even if the request then fails.
     */
    fun getListData() {

        if (!isListLoaded) {

            requestStatement(startDate, endDate)

            isListLoaded = true

        }

    }
    /**
     * Normalises empty dates, rebuilds transactionRequest, then branches on productDci; a value
     * matching none of the three card types sends no request. The credit-card branch does not use
     * the date range.
     */
    private fun requestStatement(startDate: String, endDate: String) {

        this.startDate = if (startDate == "") {

            TimeUtils.getDate15DaysAgo()

        } else {

            startDate

        }

        this.endDate = if (endDate == "") {

            TimeUtils.getDateNowString()

        } else {

            endDate

        }

        transactionRequest = TransactionRequest(card!!.cardNo, this.startDate, this.endDate)

        val productDci = card?.productDci

        when {
            productDci == CardType.PrePaidCard.value -> showAllProcess()
            productDci == CardType.DebitCard.value -> showDebitProcess()
            productDci == CardType.CreditCard.value -> {

                if (statementList.isEmpty()) {

                    showStatement()

                } else {

                    // Needs the stored position to be within statementList and that entry's
                    // statementDate to be non-null.
                    requestPeriodTransactions(selectedPeriodPosition, statementList[selectedPeriodPosition].statementDate!!)

                }

            }
        }

    }
    private fun showAllProcess() {

        this.transactionRequest?.let {

            viewModel.getTransactionList(it)

        }

    }
    /**
     * requireContext throws if the fragment is not attached when this runs.
     */
    private fun showDebitProcess() {

        this.transactionRequest?.let {

            viewModel.getDebitTransactionList(requireContext(), it)

        }

    }
    /**
     * Statements are requested by card number alone.
     */
    private fun showStatement() {

        creditCardRequest = CreditCardRequest(card!!.cardNo)

        viewModel.getStatement(creditCardRequest!!)

    }

    private fun observeViewModel() {

        // Observes with the view's lifecycle owner, so a recreated view does not keep the observer
        // of the earlier one.
        viewModel.state.observe(viewLifecycleOwner) {

            // Loading shows progress; Success and Error both hide it, and Success then renders
            // data with !!, so a success carrying null data throws.
            when (it) {

                is State.Loading -> showProgress()
                is State.Success<*> -> {

                    hideProgress()

                    renderModel(it.data!!)
                }
                is State.Error -> {

                    hideProgress()

                    DialogUtils.handleApiError(context, it.error)

                }

            }

        }

    }
    /**
     * The three checks are independent, and a model of any other type is ignored.
     */
    private fun renderModel(model: Any) {

        if (model is TransactionResponse) {

            // Keeps only outgoing transfers, then sorts newest first: times 100, 300 and 200 come
            // out as 300, 200, 100.
            var transactions: List<TransactionListResponse> = getOutgoingTransactionsFromList(model.transactionList)
            transactions = transactions.sortedByDescending { it.realTimeInMillis }

            helper.insertAll(transactions)

        }

        if (model is StatementInfo) {

            // Throws if the response has no statements list.
            statementList = model.statements!!

            // The argument is the list just stored, so list and statementList are the same object.
            getStatement(statementList)

        }

        if (model is TransactionsInfo) {

            getTransactionList(model.transactionList)

        }

    }

    /**
     * The first statement is selected by default; the host listener is told about the list before
     * that period's transactions are requested. An empty list shows the no-data text and hides the
     * recycler.
     */
    private fun getStatement(list: List<StatementInfoResponse>) {

        if (statementList.isNotEmpty()) {

            statementDate = statementList[0].statementDate!!
            currencyCode = statementList[0].currencyCode!!


            statementListListener?.onStatementListArrived(list)

            requestPeriodTransactions(0, statementDate)

        } else {

            val emptyCardTransactionTextView: TextView = requireView().findViewById(R.id.noDataTextView)
            emptyCardTransactionTextView.visibility = View.VISIBLE

            cardTransactionRecyclerView.visibility = View.GONE

        }


    }

    /**
     * Only a host implementing StatementListListener receives statement lists; otherwise the
     * listener stays null and the notification is skipped.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is StatementListListener) {

            this.statementListListener = context

        }
    }

    /**
     * The date is only tested for emptiness: the request always uses the entry's own statementDate
     * and currencyCode. For example, position 2 with any non-empty date sends statementList[2]'s
     * values. statementList must be non-empty and the position in range.
     */
    private fun requestPeriodTransactions(position: Int, date: String?) {

        // Without a period date, fall back to the first statement
        if (TextUtils.isEmpty(date)) {

            statementDate = statementList[0].statementDate!!
            currencyCode = statementList[0].currencyCode!!
            selectedPeriodPosition = 0

        } else {

            statementDate = statementList[position].statementDate!!
            currencyCode = statementList[position].currencyCode!!
            selectedPeriodPosition = position

        }

        getStatementTransaction(card?.cardNo, statementDate, currencyCode)

    }

    /**
     * The card number may be null here because it is read with a safe call.
     */
    private fun getStatementTransaction(cardNo: String?, statementDate: String, currencyCode: String) {

        val request = StatementTransactionRequest(cardNo, statementDate, currencyCode)

        viewModel.getStatementTransaction(request)

    }

    /**
     * The header row is read from selectedPeriodPosition when the response arrives, so it reflects
     * the latest period selection rather than the one that sent the request.
     */
    private fun getTransactionList(list: ArrayList<TransactionListResponse>) {

        if (list.size > 0) {

            // Reset the list, then show the selected statement header followed by its transactions
            helper.insertAll(null)

            helper.insert(statementList[selectedPeriodPosition])

            val transactions = list.sortedByDescending { it.realTimeInMillis }

            helper.insertAll(transactions, false)

            val emptyCardTransactionTextView: TextView = requireView().findViewById(R.id.noDataTextView)
            emptyCardTransactionTextView.visibility = View.GONE

            cardTransactionRecyclerView.visibility = View.VISIBLE

        } else {

            val emptyCardTransactionTextView: TextView = requireView().findViewById(R.id.noDataTextView)
            emptyCardTransactionTextView.visibility = View.VISIBLE

            cardTransactionRecyclerView.visibility = View.GONE

        }
    }

    /**
     * Switches between the no-data text and the recycler so that exactly one of them is visible.
     */
    override fun onNoDataViewRequired(required: Boolean) {

        if (required) {
            requireView().findViewById<TextView>(R.id.noDataTextView)?.visibility = View.VISIBLE
            cardTransactionRecyclerView.visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.noDataTextView)?.visibility = View.GONE
            cardTransactionRecyclerView.visibility = View.VISIBLE
        }

    }
    /**
     * Returns a new list and leaves the input unchanged; an empty input gives an empty list.
     */
    private fun getOutgoingTransactionsFromList(list: ArrayList<TransactionListResponse>): ArrayList<TransactionListResponse> {

        val newList: ArrayList<TransactionListResponse> = arrayListOf()

        for (transaction in list) {

            if (transaction.debitCreditFlag == DebitCreditFlag.OUTGOING_TRANSFER.value) {

                newList.add(transaction)

            }
        }

        return newList
    }
    /**
     * Not guarded by isListLoaded, so each selection sends a new request; empty values are
     * replaced with the defaults inside requestStatement.
     */
    override fun onDateSelectionListener(startDate: String, endDate: String) {

        this.startDate = startDate
        this.endDate = endDate
        requestStatement(startDate, endDate)

    }
    override fun onPeriodSelectionListener(position: Int, periodDate: String) {

        requestPeriodTransactions(position, periodDate)

    }


}
