/*
 * Shows the user's cards in a pull-to-refresh recycler list and routes taps on its rows. The card
 * list view model and the QR approval view model both push State values to one shared observer.
 * That observer toggles progress and, on success, hands the list to fillCards, which rebuilds the
 * rows and scrolls back to the last tapped one. Card taps must pass a security check before
 * navigation, and button taps first look for an unfinished debit-card application to resume or
 * restart.
 */
package com.symerex.passobank.Feature.Cards.CardList.view

import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.symerex.passobank.Feature.Cards.CardList.holder.CardGroupTitleHolder
import com.symerex.passobank.Feature.Cards.CardList.holder.CardHolder
import com.symerex.passobank.Feature.Cards.CardList.holder.ExistingCardAppHolder
import com.symerex.passobank.Feature.Cards.CardList.holder.PassoligCardApplicationButtonHolder
import com.symerex.passobank.Feature.Cards.CardList.viewmodel.CardListViewModel
import com.symerex.passobank.Feature.Core.Base.BaseFragment
import com.symerex.passobank.Feature.Core.Enums.ActionType
import com.symerex.passobank.Feature.Core.Enums.CardType
import com.symerex.passobank.Feature.Core.Enums.ItemHolderType
import com.symerex.passobank.Feature.Core.Model.ButtonModel
import com.symerex.passobank.Feature.Core.Model.Card
import com.symerex.passobank.Feature.Core.Model.State
import com.symerex.passobank.Feature.Qr.viewmodel.QrApproveTransactionViewModel
import com.symerex.passobank.PassoBank
import com.symerex.passobank.R
import com.symerex.passobank.Security.SecurityProvider
import com.symerex.passobank.UI.components.ab_recycler.ABRecyclerHelper
import com.symerex.passobank.UI.core.model.CardGroupItem
import com.symerex.passobank.UI.utils.DialogUtils

class CardListFragment : BaseFragment() {
    private var recyclerView: RecyclerView? = null
    private lateinit var helper: ABRecyclerHelper
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var viewModelQr: QrApproveTransactionViewModel? = null

    private var smoothScroller: LinearSmoothScroller? = null
    /**
     * Adapter position of the last tapped row, never below zero. fillCards scrolls back to it
     * after each reload, and a swipe refresh resets it to the top.
     */
    private var lastScrollPosition: Int = 0
    override fun getLayoutResource(): Int {
        return R.layout.fragment_card_list
    }

    private lateinit var viewModel: CardListViewModel
        /**
         * Observers are registered here with the fragment as owner. The QR view model is built
         * directly with the activity as its lifecycle owner, not through ViewModelProvider.
         */
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)

        viewModel = ViewModelProvider(this).get(CardListViewModel::class.java)
        viewModelQr = QrApproveTransactionViewModel(activity as LifecycleOwner)
        observeViewModel()
    }

    override fun onResume() {
        super.onResume()

        // The list reloads on every resume, so coming back from a card screen shows fresh data.
        getCardList()
    }

    override fun initViewsOnViewCreated(view: View) {
        super.initViewsOnViewCreated(view)
        baseActivity?.setToolbarBgDrawable(R.color.toolbar_color)
        baseActivity?.backButtonVisibility = View.VISIBLE

        recyclerView = view.findViewById(R.id.cardListView)
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)

        // The double-bang assumes the layout contains cardListView. The fragment serves as both
        // operations and click listener, and each holder class registered here is one row kind the
        // helper can create.
        helper = ABRecyclerHelper(getContext(), recyclerView!!)
        helper.setRecyclerOperationsListener(this)
        helper.setRecyclerClickListener(this)
        helper.addNewHolder(CardHolder::class.java)
        helper.addNewHolder(ExistingCardAppHolder::class.java)
        helper.addNewHolder(CardGroupTitleHolder::class.java)
        helper.addNewHolder(PassoligCardApplicationButtonHolder::class.java)

        initSwipeRefreshing()
        // SNAP_TO_START makes scrollToLastUsedCard bring the target row to the top of the list
        // rather than just into view.
        smoothScroller = object : LinearSmoothScroller(context) {
            override fun getVerticalSnapPreference(): Int {
                return SNAP_TO_START
            }
        }
    }

    private fun setLastScrollPosition(position: Int) {
        // Negative positions are clamped, for example -1 becomes 0 while 5 stays 5.
        this.lastScrollPosition = if (position <= 0) 0 else position
    }

    private fun scrollToLastUsedCard() {
        // Nothing scrolls if the scroller or the recycler's layout manager is not set yet.
        smoothScroller?.targetPosition = lastScrollPosition
        smoothScroller?.let {
            recyclerView?.layoutManager?.startSmoothScroll(it)
        }
    }

    /**
     * The button row's holder reports taps through this two-argument form.
     */
    override fun onABRecyclerItemClick(item: Any, position: Int) {
        super.onABRecyclerItemClick(item)
        setLastScrollPosition(position)

        if (item is ButtonModel) {
            val (cancelApplicationNo, cardTypeName) = getCancelApplicationNo()

            // A pending application opens a dialog. Resume passes only APPLICATION_NO, while
            // starting over passes the same number plus CANCEL_APPLICATION=true. With no pending
            // application, the application screen opens without a bundle.
            if (cancelApplicationNo.isNotEmpty()) {
                DialogUtils.showTwoButtonsDialog(
                    context,
                    "Yarıda kalan${if (cardTypeName.isEmpty()) "" else " \"$cardTypeName\""} kart başvurunuz bulunmaktadır. Devam etmek ister misiniz?",
                    "Devam Et",
                    "Yeni Başvuru",
                    positiveButtonClickListener = { dialog, _ ->
                        dialog.dismiss()
                        val bundle = Bundle()
                        bundle.putString("APPLICATION_NO", cancelApplicationNo)
                        navigationManager.navigateToFragment(null, ActionType.PassoligApplication, bundle)
                    },
                    negativeButtonClickListener = { dialog, _ ->
                        dialog.dismiss()
                        val bundle = Bundle()
                        bundle.putString("APPLICATION_NO", cancelApplicationNo)
                        bundle.putBoolean("CANCEL_APPLICATION", true)
                        navigationManager.navigateToFragment(null, ActionType.PassoligApplication, bundle)
                    }
                )
            } else {
                navigationManager.navigateToFragment(null, ActionType.PassoligApplication)
            }
        }
    }

    /**
     * Scans every row for a Card that is an unfinished application with the debit-card DCI and
     * returns its applicationNo and productType. If several match, the last row wins. Both strings
     * stay empty when nothing matches, which the caller reads as no pending application.
     */
    private fun getCancelApplicationNo(): Pair<String, String> {
        var cancelApplicationNo = ""
        var productType = ""

        helper.objectList?.forEach { item ->
            if (item is Card) {
                if (item.isUnfinishedApplication() && item.productDci == CardType.DebitCard.value) {
                    cancelApplicationNo = item.applicationNo
                    productType = item.productType
                }
            }
        }

        return Pair(cancelApplicationNo, productType)
    }

    override fun onABRecyclerItemClick(item: Any, position: Int, type: Int) {
        super.onABRecyclerItemClick(item, position, type)
        setLastScrollPosition(position)

        when (item) {
            is Card -> {
                val passoContext = PassoBank.PassoContext()
                passoContext.context = requireContext()
                // type carries the tapped row's action code and is converted to an ActionType for
                // the security check.
                passoContext.actionType = ActionType.fromInt(type)

                // The code is copied out before securityCheck, so the action type can be restored
                // afterwards whatever the check leaves in passoContext. It falls back to 0 when
                // fromInt gave null.
                val savedActionType = passoContext.actionType?.actionType ?: 0

                SecurityProvider.securityCheck(passoContext) { isSuccess ->
                    if (isSuccess) {
                        if (ActionType.ReceiveMoneyWithQR == passoContext.actionType)
                            viewModel.mutableCards = MutableLiveData()

                        passoContext.actionType = ActionType.fromInt(savedActionType)

                        // Throws NullPointerException if the saved code has no matching
                        // ActionType.
                        navigationManager.navigateToFragment(item, passoContext.actionType!!)
                    }
                }
            }
        }
    }

    /**
     * Rows are appended in a fixed order: active cards first, then a title and the unfinished
     * applications only if there are any, then the button. For example, cards [A, B(application),
     * C] become A, C, title, B, button.
     */
    private fun fillCards(cards: List<Card>) {
        val activeCards = ArrayList<Card>()
        val inactiveCards = ArrayList<Card>()
        val title = CardGroupItem()

        for (item in cards) {
            // Unfinished application rows mark inactive cards; they are placed after a group title, below
            // all other cards.
            when (item.recyclerType) {
                ItemHolderType.EXISTING_CARD_APPLICATION -> inactiveCards.add(item)
                else -> activeCards.add(item)
            }
        }

        helper.insertAll(activeCards.toList(), true)

        if (inactiveCards.size > 0) {
            helper.insert(title)
            helper.insertAll(inactiveCards.toList(), false)
        }

        // The new-card button is always the last row, even when the card list is empty.
        val passoligButton = ButtonModel(getString(R.string.apply_new_passo_card))
        helper.insert(passoligButton)

        // The 250 ms delay gives the inserted rows time to be laid out before the scroller targets
        // lastScrollPosition.
        recyclerView?.postDelayed({
            scrollToLastUsedCard()
        }, 250)
    }

    private fun initSwipeRefreshing() {
        swipeRefreshLayout?.setColorSchemeResources(
            android.R.color.holo_blue_bright,
            android.R.color.holo_green_light,
            android.R.color.holo_orange_light,
            android.R.color.holo_red_light
        )

        swipeRefreshLayout?.setOnRefreshListener {
            // Resetting to 0 makes a manual refresh scroll to the top instead of the last tapped
            // card.
            lastScrollPosition = 0
            getCardList()
        }
    }

    private fun getCardList() {
        viewModel.getCardList()

        // The spinner is hidden after a fixed 500 ms whether or not the request has finished. The
        // progress overlay itself follows the observer's Loading and Success or Error states.
        Handler().postDelayed({
            swipeRefreshLayout?.isRefreshing = false
        }, 500)
    }

    private fun observeViewModel() {
        // A Success from either view model is rendered as the card list, and an Error from either
        // shows the API error dialog. Null states are ignored.
        val observer = Observer<State> {
            if (it != null) {
                when (it) {
                    is State.Loading -> showProgress()
                    is State.Error -> {
                        hideProgress()
                        DialogUtils.handleApiError(getContext(), it.error, true)
                    }
                    is State.Success<*> -> {
                        hideProgress()
                        // The double-bang throws if a Success arrives with null data.
                        renderModel(it.data!!)
                    }
                }
            }
        }

        viewModelQr!!.state.observe(this, observer)
        viewModel.state.observe(this, observer)
    }

    private fun renderModel(model: Any?) {
        // Non-list data is dropped. Lists are cast unchecked to List<Card>, so a list holding
        // other element types fails with ClassCastException only when fillCards iterates it.
        if (model is List<*>) {
            fillCards(model as List<Card>)
        }
    }
}
