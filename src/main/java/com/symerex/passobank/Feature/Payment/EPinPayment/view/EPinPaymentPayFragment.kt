/*
 * Reads the product name, game code and optional game id from the arguments, then drives the whole
 * screen from one view-model state stream. Once the views exist, checkProduct runs. Each answer
 * that renderModel handles fills its view and starts the next call: the price is followed by the
 * customer info, that by the cards, and the cards fill the spinner. Loading and error states
 * switch the progress view and show the API error. buy() takes the chosen spinner row and the
 * typed quantity, and the pins from the purchase answer appear in a dialog.
 */
package com.symerex.passobank.Feature.Payment.EPinPayment.view

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.symerex.passobank.Feature.Core.Base.BaseFragment
import com.symerex.passobank.Feature.Core.Model.Card
import com.symerex.passobank.Feature.Core.Model.State
import com.symerex.passobank.Feature.Payment.EPinPayment.model.EPinModel
import com.symerex.passobank.Feature.Payment.EPinPayment.viewmodel.EPinViewModel
import com.symerex.passobank.R
import com.symerex.passobank.UI.core.extensions.setClickListener
import com.symerex.passobank.UI.utils.DialogUtils

/**
 * Buys a product of a game: shows its price and the customer's phone, lets the user pick a card
 * and a quantity, and buys after the soft OTP confirmation; the bought pins are shown in a dialog.
 */
class EPinPaymentPayFragment : BaseFragment() {

    private lateinit var viewModel: EPinViewModel
    private var productName = ""
    private var gameCode = ""
    /**
     * Stays null when the arguments carry no EPIN_GAME_ID, and is sent as null in the purchase
     * request.
     */
    private var gameId: Int? = null
    /**
     * buy() indexes this list by spinner position, so it must stay in the same order as the
     * spinner labels built from it.
     */
    private var cards = listOf<Card>()
    private var priceTextView: TextView? = null
    private var phoneTextView: TextView? = null
    private var cardSpinner: Spinner? = null
    private var quantityEditText: EditText? = null

    override fun getLayoutResource(): Int = R.layout.fragment_epin_payment_pay

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            productName = it.getString("EPIN_GAME_PRODUCT_NAME") ?: ""
            gameCode = it.getString("EPIN_GAME_CODE") ?: ""
            // containsKey is checked because getInt returns 0 for a missing key, and 0 could not
            // be told apart from a real id.
            if (it.containsKey("EPIN_GAME_ID")) gameId = it.getInt("EPIN_GAME_ID")
        }
        viewModel = ViewModelProvider(this).get(EPinViewModel::class.java)
        // The fragment, not its view, is the lifecycle owner, so an answer can arrive while no
        // view exists; renderModel reaches the views only through null-safe calls.
        viewModel.state.observe(this, Observer { state ->
            when (state) {
                is State.Loading -> showProgress()
                is State.Error -> {
                    hideProgress()
                    DialogUtils.handleApiError(context, state.error)
                }
                is State.Success<*> -> {
                    hideProgress()
                    state.data?.let { renderModel(it) }
                }
            }
        })
    }

    override fun initViewsOnViewCreated(view: View) {
        super.initViewsOnViewCreated(view)
        view.findViewById<TextView>(R.id.productNameTextView).text = productName
        priceTextView = view.findViewById(R.id.priceTextView)
        phoneTextView = view.findViewById(R.id.phoneTextView)
        cardSpinner = view.findViewById(R.id.cardSpinner)
        quantityEditText = view.findViewById(R.id.quantityEditText)
        view.findViewById<View>(R.id.buyButton).setClickListener { buy() }
        viewModel.checkProduct(gameCode)
    }

    // The calls run one after another, so each answer reaches the screen.
    private fun renderModel(model: Any) {
        when (model) {
            is EPinModel.CheckProductResponse -> {
                viewModel.price = model.price
                viewModel.maxQuantity = model.maxQuantity
                // A missing price is shown as 0.0, while viewModel.price keeps the null.
                priceTextView?.text = getString(R.string.epin_price, model.price ?: 0.0)
                viewModel.getCustomerInfo()
            }
            is EPinModel.CustomerInfoResponse -> {
                phoneTextView?.text = viewModel.customerPhoneNumber
                viewModel.getCards()
            }
            is List<*> -> {
                // Anything that is not a Card is dropped before the labels are built, so each
                // spinner row still matches a card.
                cards = model.filterIsInstance<Card>()
                cardSpinner?.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, cards.map { it.maskedCardNo })
            }
            is EPinModel.BuyProductResponse ->
                DialogUtils.showDialog(context, model.pins?.joinToString("\n"), getString(R.string.epin_bought))
        }
    }

    private fun buy() {
        // Returns without a request when no row is selected (position -1, or past the list) or the
        // quantity is not a whole number; for example "2.5" or an empty field sends nothing.
        val card = cards.getOrNull(cardSpinner?.selectedItemPosition ?: -1) ?: return
        val quantity = quantityEditText?.text?.toString()?.toIntOrNull() ?: return
        viewModel.buyProduct(requireContext(), EPinModel.BuyProductRequest(gameCode, gameId, quantity, card.cardNo))
    }
}
