/*
 * Hosts a card's three transaction tabs in a ViewPager whose pages are
 * CardTransactionsViewPagerAdapter's fragments, and reloads a tab's list each time it is selected.
 * The card comes from the arguments in onCreate and goes to the adapter. The fragment registers
 * itself on the base activity as the StatementListListener and keeps the last statement list it
 * receives. It uses that list to fill the period picker when the filter dialog opens on a credit
 * card's statement tab. The dialog reports the chosen filter to the shown tab's fragment.
 */
package com.symerex.passobank.Feature.Cards.CardTransaction.view

import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.symerex.passobank.Feature.CardApplication.adapter.CardTransactionsViewPagerAdapter
import com.symerex.passobank.Feature.CardApplication.interfaces.TransactionFilterListener
import com.symerex.passobank.Feature.Cards.CardTransaction.interfaces.StatementListListener
import com.symerex.passobank.Feature.Core.Base.BaseFragment
import com.symerex.passobank.Feature.Core.Enums.CardTransactionType
import com.symerex.passobank.Feature.Core.Enums.CardType
import com.symerex.passobank.Feature.Core.Model.Card
import com.symerex.passobank.Feature.Core.Model.StatementInfoResponse
import com.symerex.passobank.R
import com.symerex.passobank.UI.components.ABListPickerDialog
import com.symerex.passobank.UI.core.model.PickerItem

/**
 * The card transactions screen: the in-process, waiting-provisions and statement tabs of one card
 * and the filter of the shown tab (a date range, or a statement period on a credit card's statement tab).
 */
class CardTransactionsFragment : BaseFragment(), StatementListListener {
    private lateinit var card: Card
    private lateinit var adapter: CardTransactionsViewPagerAdapter
    private lateinit var viewPager: ViewPager
    private var statementList: List<StatementInfoResponse> = emptyList()

    override fun getLayoutResource() = R.layout.fragment_card_transactions

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The argument must be a Card under this key. A missing bundle or a value of another type
        // throws here, before any view is built.
        card = requireArguments().getSerializable("SELECTED_CARD_BUNDLE_KEY") as Card
    }

    override fun initViewsOnViewCreated(view: View) {
        super.initViewsOnViewCreated(view)
        baseActivity?.statementListListener = this
        // The order of the titles fixes the page positions, which the code below compares with
        // CardTransactionType values.
        val titles = arrayListOf(getString(R.string.transactions_in_process), getString(R.string.transactions_waiting_provisions), getString(R.string.transactions_statement))
        adapter = CardTransactionsViewPagerAdapter(childFragmentManager, titles, card)
        viewPager = view.findViewById(R.id.transactionViewPager)
        viewPager.adapter = adapter
        view.findViewById<TabLayout>(R.id.transactionTabLayout).setupWithViewPager(viewPager)
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                when (position) {
                    // When the adapter has not yet created a tab's fragment, the ?. makes the
                    // reload do nothing.
                    CardTransactionType.InProcess.value -> adapter.inProcessFragment?.getListData()
                    CardTransactionType.WaitingProvisions.value -> adapter.waitingProvisionsFragment?.getListData()
                    CardTransactionType.Statement.value -> adapter.statementFragment?.getListData()
                }
            }
        })
        view.findViewById<View>(R.id.transactionFilterButton).setOnClickListener { showFilterDialog() }
    }

    override fun onStatementListArrived(list: List<StatementInfoResponse>) {
        // The list is kept until it is replaced. Before any list arrives, the period picker is
        // filled from an empty list.
        statementList = list
    }

    private fun showFilterDialog() {
        // Any position other than the first two is treated as the statement tab.
        val listener: TransactionFilterListener? = when (viewPager.currentItem) {
            CardTransactionType.InProcess.value -> adapter.inProcessFragment
            CardTransactionType.WaitingProvisions.value -> adapter.waitingProvisionsFragment
            else -> adapter.statementFragment
        }
        // Filtering by period applies only to a credit card on the statement tab. Every other case
        // shows the date selection instead.
        val byPeriod = viewPager.currentItem == CardTransactionType.Statement.value && card.productDci == CardType.CreditCard.value
        TransactionFilterDialog(requireContext()).apply {
            filterListener = listener
            show()
            dateSelectVisibility = !byPeriod
            periodListPickerVisibility = byPeriod
            if (byPeriod) {
                // Each period is labelled with its statement date and valued by its index in
                // statementList: three periods give the values "0", "1" and "2". A null date shows
                // as an empty label.
                findViewById<ABListPickerDialog>(R.id.periodListPicker)
                    .setFormInitialValue(statementList.mapIndexed { index, it -> PickerItem(it.statementDate ?: "", index.toString()) })
            }
        }
    }
}
