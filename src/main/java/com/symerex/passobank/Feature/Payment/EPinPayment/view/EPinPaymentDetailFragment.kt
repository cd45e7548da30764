/*
 * Lists the in-stock products of one ePin game and sends the chosen one on to the payment screen.
 * onCreate reads the game name, image URL and products from the arguments. initViewsOnViewCreated
 * later fills the recycler with those products, so it relies on onCreate having run first. A row
 * tap builds a bundle and moves to epinPaymentPayFragment.
 */
package com.symerex.passobank.Feature.Payment.EPinPayment.view

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.symerex.passobank.Feature.Core.Base.BaseFragment
import com.symerex.passobank.Feature.Core.Model.ListWrapper
import com.symerex.passobank.Feature.Payment.EPinPayment.holder.EpinDetailHolder
import com.symerex.passobank.Feature.Payment.EPinPayment.model.EPinModel
import com.symerex.passobank.R
import com.symerex.passobank.UI.components.ab_recycler.ABRecyclerHelper

class EPinPaymentDetailFragment : BaseFragment() {

    private lateinit var recyclerView: RecyclerView
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private lateinit var helper: ABRecyclerHelper
    var imageUrlString: String? = null
    var gameName = ""
    /**
     * This list is filled in onCreate and read once the view is created.
     */
    private var productList = arrayListOf<EPinModel.EpinProduct>()

    override fun getLayoutResource(): Int {
        return R.layout.fragment_epin_payment_detail
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            // A missing name falls back to an empty string; a missing image URL stays null, which
            // the image loader takes as no image.
            imageUrlString = it.getString("EPIN_GAME_IMAGE_URL")
            gameName = it.getString("EPIN_GAME_NAME").let { it ?: ""}
            // Only products that are in stock are listed
            (it.getSerializable("productList") as ListWrapper<*>?)?.list?.forEach { itemProduct ->
                if ((itemProduct as EPinModel.EpinProduct).stock!! > 0) {
                    productList.add(itemProduct)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The title is set on every resume, so the game name is shown again whenever this screen
        // returns to the foreground.
        baseActivity?.toolbarTitle = gameName
    }
    override fun initViewsOnViewCreated(view: View) {
        super.initViewsOnViewCreated(view)

        baseActivity?.setToolbarBgDrawable(R.color.toolbar_color)
        baseActivity?.backButtonVisibility = View.VISIBLE

        recyclerView = view.findViewById(R.id.productListView)
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)
        helper = ABRecyclerHelper(context, recyclerView)
        // Registering this fragment as the listener is what lets row taps reach
        // onABRecyclerItemClick below.
        helper.setRecyclerOperationsListener(this)
        helper.setRecyclerClickListener(this)
        helper.addNewHolder(EpinDetailHolder::class.java)
        initSwipeRefreshing()
        // map is used only for its side effect: it overwrites each product's imageUrl with the
        // game image, so every row shows the game's icon.
        productList.map { it.imageUrl = imageUrlString }
        helper.insertAll(productList)
    }

    override fun onABRecyclerItemClick(item: Any, position: Int) {
        super.onABRecyclerItemClick(item)
        val product = item as EPinModel.EpinProduct
        val ePinPayBundle = Bundle()
        ePinPayBundle.putString("EPIN_GAME_PRODUCT_NAME", product.name)
        ePinPayBundle.putString("EPIN_GAME_CODE", product.code)
        // The ID is added only when it is present, so the next screen may find no EPIN_GAME_ID
        // key.
        product.id?.let {
            ePinPayBundle.putInt("EPIN_GAME_ID", it)
        }
        navigationManager.nextFragment(R.id.epinPaymentPayFragment, ePinPayBundle)

    }

    private fun initSwipeRefreshing(){
        swipeRefreshLayout?.setColorSchemeResources(
            android.R.color.holo_blue_bright,
            android.R.color.holo_green_light,
            android.R.color.holo_orange_light,
            android.R.color.holo_red_light
        )
        swipeRefreshLayout?.setOnRefreshListener {
        }
    }
}
