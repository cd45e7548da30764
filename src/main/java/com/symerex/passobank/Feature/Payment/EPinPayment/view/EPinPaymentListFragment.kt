/*
 * Shows the e-pin categories. onCreate prepares the image loader, the EPinViewModel and two
 * observers; initViewsOnViewCreated sets up the recycler with EpinHolder and requests the list,
 * which the categories observer inserts. A tap packs the category's image, name and products into
 * a Bundle for the detail screen.
 */
package com.symerex.passobank.Feature.Payment.EPinPayment.view

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.symerex.passobank.Feature.Core.Base.BaseFragment
import com.symerex.passobank.Feature.Core.Model.ListWrapper
import com.symerex.passobank.Feature.Core.Model.State
import com.symerex.passobank.Feature.Payment.EPinPayment.holder.EpinHolder
import com.symerex.passobank.Feature.Payment.EPinPayment.model.EPinModel
import com.symerex.passobank.Feature.Payment.EPinPayment.viewmodel.EPinViewModel
import com.symerex.passobank.R
import com.symerex.passobank.UI.components.ab_recycler.ABRecyclerHelper
import com.symerex.passobank.UI.utils.DialogUtils
import com.squareup.picasso.Picasso

/** Lists the e-pin games (categories) and opens the tapped game's products. */
class EPinPaymentListFragment : BaseFragment() {

    private lateinit var viewModel: EPinViewModel
    /**
     * The categories observer uses helper; it is safe only because the list is first requested
     * after helper is built.
     */
    private lateinit var helper: ABRecyclerHelper

    override fun getLayoutResource(): Int = R.layout.fragment_epin_payment_list

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The rows load their images with the host's Picasso, or with one of this SDK's when the host has none.
        runCatching { Picasso.get() }.onFailure { Picasso.setSingletonInstance(Picasso.Builder(requireContext().applicationContext).build()) }
        // Scoped to this fragment, so the same view model survives configuration changes.
        viewModel = ViewModelProvider(this).get(EPinViewModel::class.java)
        // Observers registered in onCreate follow the fragment's lifecycle, not its view's, and
        // are added once per fragment instance.
        viewModel.state.observe(this, Observer { state ->
            when (state) {
                is State.Loading -> showProgress()
                is State.Error -> {
                    hideProgress()
                    // The progress is hidden first, then the error goes to DialogUtils.
                    DialogUtils.handleApiError(context, state.error)
                }
                else -> hideProgress()
            }
        })
        viewModel.categories.observe(this, Observer { helper.insertAll(it) })
    }

    override fun initViewsOnViewCreated(view: View) {
        super.initViewsOnViewCreated(view)
        helper = ABRecyclerHelper(context, view.findViewById<RecyclerView>(R.id.categoryListView))
        helper.setRecyclerOperationsListener(this)
        helper.setRecyclerClickListener(this)
        helper.addNewHolder(EpinHolder::class.java)
        // Requested only after the helper and its holder are registered, so inserted rows have a
        // holder to bind them.
        viewModel.getCategoryList()
    }

    override fun onABRecyclerItemClick(item: Any, position: Int) {
        super.onABRecyclerItemClick(item)
        // The list is filled only from categories, so the cast holds for every row.
        val category = item as EPinModel.Categories
        val bundle = Bundle()
        bundle.putString("EPIN_GAME_IMAGE_URL", category.imageUrl)
        bundle.putString("EPIN_GAME_NAME", category.name)
        // ListWrapper carries the products as one Serializable; null products are sent as an empty
        // list.
        bundle.putSerializable("productList", ListWrapper(category.products ?: emptyList()))
        navigationManager.nextFragment(R.id.epinPaymentDetailFragment, bundle)
    }
}
