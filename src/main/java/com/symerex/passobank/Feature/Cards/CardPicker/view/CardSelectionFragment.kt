/*
 * Shows a list of cards and lets the user pick one for the action type passed in the arguments.
 * Cards either arrive preloaded in the arguments or are fetched through CardListViewModel, whose
 * state drives the progress indicator, the list and the error dialogs. Tapping a card stores it in
 * CardListViewModel.selectedCard and builds a bundle with the action type and card.
 * navigationManager then picks the next screen, and the picker's activity finishes. onCreate must
 * run before onActivityCreated, because the latter reads the actionType and cardList that onCreate
 * fills.
 */
package com.symerex.passobank.Feature.Cards.CardPicker.view

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.symerex.passobank.Feature.Cards.CardList.viewmodel.CardListViewModel
import com.symerex.passobank.Feature.Cards.CardPicker.holder.CardSelectionHolder
import com.symerex.passobank.Feature.Core.Base.BaseFragment
import com.symerex.passobank.Feature.Core.Enums.ActionType
import com.symerex.passobank.Feature.Core.Enums.CardType
import com.symerex.passobank.Feature.Core.Model.Card
import com.symerex.passobank.Feature.Core.Model.ListWrapper
import com.symerex.passobank.Feature.Core.Model.State
import com.symerex.passobank.R
import com.symerex.passobank.SKTGlobals
import com.symerex.passobank.UI.components.ab_recycler.ABRecyclerHelper
import com.symerex.passobank.UI.components.ab_recycler.interfaces.ABTypeInterface
import com.symerex.passobank.UI.core.extensions.finishWithoutTriggerPassoBankDelegate
import com.symerex.passobank.UI.core.extensions.showInBrowser
import com.symerex.passobank.UI.utils.DialogUtils

class CardSelectionFragment : BaseFragment() {

    private lateinit var recyclerHelper: ABRecyclerHelper
    private lateinit var savedCardRecyclerView: RecyclerView
    private lateinit var actionType: ActionType
    private lateinit var viewModel: CardListViewModel
    private val cardList = ArrayList<Card>()
    /**
     * Vertical scroll offset saved when a card is picked and replayed in onResume, so coming back
     * restores about the same position.
     */
    private var lastScrollAmount = 0

    override fun getLayoutResource(): Int {
        return R.layout.saved_cards_fragment
    }

    override fun initViewsOnViewCreated(view: View) {
        super.initViewsOnViewCreated(view)
        savedCardRecyclerView = view.findViewById(R.id.savedCardRecyclerView)
        requireView().findViewById<AppCompatTextView>(R.id.noDataTitleText).text = getString(R.string.no_saved_card_title)
        recyclerHelper = ABRecyclerHelper(context, savedCardRecyclerView)
        recyclerHelper.setRecyclerClickListener(this)
        recyclerHelper.setRecyclerOperationsListener(this)
        recyclerHelper.addNewHolder(CardSelectionHolder::class.java)
        // Cards from the arguments are already in cardList because onCreate ran first. When none
        // were passed, this inserts nothing.
        insertItems(cardList)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            // actionType is assigned only here, and both the fetch and the selection logic read it
            // later.
            actionType = it.getSerializable("PASSOBANK_ACTION_TYPE_BUNDLE_KEY") as ActionType

            (it.getSerializable("cardList") as? ListWrapper<Card>)?.list?.let { cardsList ->
                cardList.addAll(cardsList)
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProvider(this).get(CardListViewModel::class.java)
        observeViewModel()

        // An empty list means nothing was preloaded, so cards are requested from the server for
        // this action type.
        if (cardList.isEmpty()) {
            viewModel.getCardList(actionType)
        } else {
            insertItems(cardList)
        }
    }

    override fun onResume() {
        super.onResume()
        // Scrolls by the offset saved in completeSelection. Before any selection it is 0, so
        // nothing moves.
        savedCardRecyclerView.smoothScrollBy(0, lastScrollAmount)
    }

    private fun insertItems(model: Collection<ABTypeInterface>) {
        model.forEach {
            // showSelectionOption is switched off on every card before display. Non-card items
            // pass through unchanged.
            if(it is Card) {
                it.showSelectionOption = false
            }
        }
        recyclerHelper.insertAll(model)
    }

    private fun observeViewModel() {
        viewModel.state.observe(viewLifecycleOwner,
                Observer {
                    when (it) {
                        is State.Loading -> {
                            showProgress()
                        }
                        is State.Success<*> -> {
                            hideProgress()
                            // CardListViewModel calls setSuccessState only with a non-null list,
                            // and the !! relies on that.
                            renderModel(it.data!!)
                        }
                        is State.Error -> {
                            hideProgress()
                            DialogUtils.handleApiError(context, it.error, true)
                        }
                        else -> {}
                    }
                }
        )
    }


    private fun renderModel(model: Any) {
        if (model is List<*>) {
            // Only list payloads are rendered, and any other success data is ignored.
            insertItems(model as Collection<ABTypeInterface>)
        }
    }

    override fun onNoDataViewRequired(required: Boolean) {
        when (required) {
            true -> {
                savedCardRecyclerView.visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.noDataLayout).visibility = View.VISIBLE
            }
            false -> {
                savedCardRecyclerView.visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.noDataLayout).visibility = View.GONE
            }
        }
    }

    /**
     * Overrode baseClass's onABRecyclerItemClick to call its input
     * with super.
     * */
    override fun onABRecyclerItemClick(item: Any) {
        // Clicks that arrive while clicks are disabled are dropped, so a double tap cannot start
        // two selections.
        if (isRecyclerClickDisabled) return

        if (item is Card) {
            disableRecyclerClickTemporarily()
            completeSelection(item)
        } else {
            // Non-card items keep the base fragment's click handling.
            super.onABRecyclerItemClick(item)
        }
    }

    private fun completeSelection(card: Card) {
        lastScrollAmount = savedCardRecyclerView.computeVerticalScrollOffset()
        // Set before navigation so the screens opened next can read the chosen card from the
        // shared LiveData.
        CardListViewModel.selectedCard.value = card
        val bundle = Bundle()
        bundle.putSerializable("PASSOBANK_ACTION_TYPE_BUNDLE_KEY", actionType)
        bundle.putSerializable("SELECTED_CARD_BUNDLE_KEY", card)

        val screenData: Pair<Int, Bundle?>?
        if (actionType == ActionType.RenewCardTerm) {
            // For renewal, a prepaid card does not navigate. A dialog offers the web or cancel,
            // both choices finish the activity, and the method returns early.
            if (card.productDci == CardType.PrePaidCard.value) {
                DialogUtils.showTwoButtonsDialog(getContext(),"Uygulamamızdan şimdilik yalnızca Passolig Banka Kartı yenilemesi yapılabilmektedir. Yenilemenizi Passolig Cüzdan Ön Ödemeli Kart ya da Kredi Kartı ile yapmak için cardportal.example'ı ziyaret ediniz.",
                        "Web'den Başvur", "İptal", DialogInterface.OnClickListener{ dialogInterface, _ ->
                    dialogInterface.dismiss()
                    val url = "https://www.cardportal.example/"
                    url.showInBrowser(requireContext())
                    activity?.finish()
                }, DialogInterface.OnClickListener{ dialogInterface, _ ->
                    dialogInterface.dismiss()
                    activity?.finish()
                })
                return
            } else
                SKTGlobals.renewIsVisaRequired = card.visaStatus
        }
        screenData = navigationManager.getFragmentIdAndBundleForAction(card, actionType, false, bundle)
        // A null result means no screen is mapped for this card and action, so the picker simply
        // closes.
        if (screenData != null) {
            navigationManager.startPassoContainerActivity(screenData.first, screenData.second)
            activity.finishWithoutTriggerPassoBankDelegate()
        } else {
            activity?.finish()
        }
    }
}
