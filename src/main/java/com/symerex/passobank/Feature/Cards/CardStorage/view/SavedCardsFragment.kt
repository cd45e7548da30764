/*
 * Shows the user's saved cards in a recycler list and lets them select one or delete one after a
 * confirm dialog. The view model is created in onCreate and asked for cards once the views exist.
 * Its state drives the progress indicator and rendering. A success value is either a list of saved
 * cards, which fills the list, or a delete response, which removes the row whose position was
 * stored in deletePosition when the user confirmed.
 */
package com.symerex.passobank.Feature.Cards.CardStorage.view

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.symerex.passobank.Feature.Cards.CardStorage.holder.SavedCardHolder
import com.symerex.passobank.Feature.Cards.CardStorage.holder.SavedCardResponseHolder
import com.symerex.passobank.Feature.Cards.CardStorage.viewmodel.SavedCardsViewModel
import com.symerex.passobank.Feature.Core.Base.BaseFragment
import com.symerex.passobank.Feature.Core.Enums.SavedCardActionType
import com.symerex.passobank.Feature.Core.Model.Card
import com.symerex.passobank.Feature.Core.Model.SavedCardDeleteResponse
import com.symerex.passobank.Feature.Core.Model.SavedCardResponse
import com.symerex.passobank.Feature.Core.Model.State
import com.symerex.passobank.R
import com.symerex.passobank.UI.components.ab_recycler.ABRecyclerHelper
import com.symerex.passobank.UI.utils.DialogUtils

class SavedCardsFragment : BaseFragment() {

    private lateinit var savedCardRecyclerView: RecyclerView
    private lateinit var viewModel: SavedCardsViewModel
    private lateinit var recyclerHelper: ABRecyclerHelper
    /**
     * Set when the user confirms a delete and read when the delete response arrives; it is not
     * cleared after the row is removed.
     */
    var deletePosition: Int? = null

    override fun getLayoutResource(): Int {
        return R.layout.saved_cards_fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ViewModelProvider(this) scopes the view model to this fragment, so it outlives view
        // recreation.
        viewModel = ViewModelProvider(this).get(SavedCardsViewModel::class.java)
    }

    override fun initViewsOnViewCreated(view: View) {
        super.initViewsOnViewCreated(view)
        savedCardRecyclerView = view.findViewById(R.id.savedCardRecyclerView)

        val noDataTitleText = requireView().findViewById<AppCompatTextView>(R.id.noDataTitleText)
        noDataTitleText.text = getString(R.string.no_saved_card_title)

        val noDataContentText = requireView().findViewById<AppCompatTextView>(R.id.noDataContentText)
        noDataContentText.text = getString(R.string.no_saved_card)

        recyclerHelper = ABRecyclerHelper(context, savedCardRecyclerView)
        recyclerHelper.setRecyclerClickListener(this)
        recyclerHelper.setRecyclerOperationsListener(this)
        // Registers a holder class with the recycler helper for each item type the list can show.
        recyclerHelper.addNewHolder(SavedCardResponseHolder::class.java)
        recyclerHelper.addNewHolder(SavedCardHolder::class.java)

        // The fetch starts before observing; LiveData hands its current value to a new observer,
        // so a result set earlier is still rendered.
        viewModel.getSavedCards()

        observeViewModel()
    }

    /**
     * Toggles between the recycler and the empty-state layout whose texts were set in
     * initViewsOnViewCreated.
     */
    override fun onNoDataViewRequired(required: Boolean) {
        if (required) {
            savedCardRecyclerView.visibility = View.GONE
            val noDataLayout = requireView().findViewById<LinearLayout>(R.id.noDataLayout)
            noDataLayout.visibility = View.VISIBLE
        } else {
            savedCardRecyclerView.visibility = View.VISIBLE
            val noDataLayout = requireView().findViewById<LinearLayout>(R.id.noDataLayout)
            noDataLayout.visibility = View.GONE
        }
    }

    /**
     * Only SavedCardResponse items are handled here, and type is compared with SavedCardActionType
     * ordinals: DeleteItem opens the confirm dialog, SelectItem marks the row, and anything else
     * goes to the base class.
     */
    override fun onABRecyclerItemClick(item: Any, position: Int, type: Int) {
        if (isRecyclerClickDisabled()) {
            return
        }

        if (item is SavedCardResponse) {
            // Clicks are disabled before dispatch, so a quick second tap is dropped by the check
            // above.
            disableRecyclerClickTemporarily()

            when {
                type == SavedCardActionType.DeleteItem.ordinal -> {
                    showRemovePromptDialog(position)
                }
                type == SavedCardActionType.SelectItem.ordinal -> {
                    selectItem(position)
                }
                else -> {
                    super.onABRecyclerItemClick(item, position, type)
                }
            }
        } else {
            super.onABRecyclerItemClick(item, position, type)
        }
    }

    /**
     * Keeps a single selection: every SavedCardResponse and Card flag is cleared, then the one at
     * index is set. With row 0 selected, tapping row 2 leaves only row 2 selected, and
     * validateItems redraws.
     */
    private fun selectItem(index: Int) {
        recyclerHelper.objectList!!.forEach {
            when (it) {
                is SavedCardResponse -> it.isSelected = false
                is Card -> it.isSelected = false
            }
        }
        if (recyclerHelper.objectList!![index] is SavedCardResponse) {
            (recyclerHelper.objectList!![index] as SavedCardResponse).isSelected = true
        } else if (recyclerHelper.objectList!![index] is Card) {
            (recyclerHelper.objectList!![index] as Card).isSelected = true
        }
        recyclerHelper.validateItems()
    }

    /**
     * OK stores the position and sends the delete request; Cancel does nothing.
     */
    private fun showRemovePromptDialog(pos: Int) {
        DialogUtils.showTwoButtonsDialog(
            context,
            getString(R.string.delete_card_popup_message),
            getString(R.string.ok),
            getString(R.string.cancel),
            DialogInterface.OnClickListener { _, _ ->
                deletePosition = pos
                deleteCard(pos)
            },
            DialogInterface.OnClickListener { _, _ -> }
        )
    }

    /**
     * A null list is ignored. An empty list, or one whose first entry has success false, shows the
     * empty state. Only the first entry's flag is checked.
     */
    private fun handleSavedCards(cardList: List<SavedCardResponse>?) {
        cardList?.let {
            if (it.isNullOrEmpty()) {
                recyclerHelper.insertAll(null, true)
                return
            } else {
                if (!it[0].success) {
                    recyclerHelper.insertAll(null, true)
                    return
                }
            }
            // Rows with an empty masked number are dropped, so three cards with one blank number
            // show two rows.
            val filteredList = it.filter { card -> card.maskedCardNo.isNotEmpty() }
            recyclerHelper.insertAll(filteredList)
        }
    }

    /**
     * Sends only the token. The row stays until the delete response is rendered, and
     * non-SavedCardResponse rows send nothing.
     */
    private fun deleteCard(pos: Int) {
        recyclerHelper.objectList?.let {
            if (it[pos] is SavedCardResponse) {
                viewModel.deleteSavedCard((it[pos] as SavedCardResponse).token)
            }
        }
    }

    private fun observeViewModel() {
        viewModel.state.observe(viewLifecycleOwner, Observer {
            when (it) {
                is State.Loading -> {
                    showProgress()
                }

                is State.Success<*> -> {
                    hideProgress()
                    // Success data is assumed non-null here.
                    renderModel(it.data!!)
                }

                is State.Error -> {
                    hideProgress()
                    // Any error clears the list.
                    recyclerHelper.insertAll(null)
                }
            }
        })
    }

    /**
     * Any ArrayList is treated as saved cards without checking its elements. A
     * SavedCardDeleteResponse removes the row stored in deletePosition, if one is set.
     */
    private fun renderModel(model: Any) {
        when (model) {
            is ArrayList<*> -> {
                handleSavedCards(model as ArrayList<SavedCardResponse>)
            }
        }

        when (model) {
            is SavedCardDeleteResponse -> {
                deletePosition?.let { position -> recyclerHelper.removeItem(position) }
            }
        }
    }

}
