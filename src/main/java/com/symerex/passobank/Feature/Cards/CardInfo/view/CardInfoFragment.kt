/*
 * Shows the details of one card passed in through the fragment arguments by running three view
 * model requests in a chain: card info, then restriction info, then Visa order status. Each
 * request is started when the previous one's success is rendered. Every result arrives on the
 * single `state` LiveData and `renderModel` dispatches it by type. Card info becomes a header plus
 * rows list, with the IBAN moved to its own section at the end. The internet switch shows and
 * updates the restriction, and the Visa order text opens a cancel or payment screen depending on
 * the last order status.
 */
package com.symerex.passobank.Feature.Cards.CardInfo.view

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.symerex.passobank.Feature.Cards.CardInfo.holder.CardInfoHeaderHolder
import com.symerex.passobank.Feature.Cards.CardInfo.holder.CardInfoHolder
import com.symerex.passobank.Feature.Cards.CardInfo.holder.CardInfoIBANHolder
import com.symerex.passobank.Feature.Cards.CardInfo.viewmodel.CardInfoViewModel
import com.symerex.passobank.Feature.Core.Base.BaseFragment
import com.symerex.passobank.Feature.Core.Enums.ItemHolderType
import com.symerex.passobank.Feature.Core.Model.Card
import com.symerex.passobank.Feature.Core.Model.CardInfoListModel
import com.symerex.passobank.Feature.Core.Model.CardInfoRequest
import com.symerex.passobank.Feature.Core.Model.CardInfoResponse
import com.symerex.passobank.Feature.Core.Model.CardRestrictionInfoResponse
import com.symerex.passobank.Feature.Core.Model.State
import com.symerex.passobank.Feature.Topup.model.VisaOrderGetResponse
import com.symerex.passobank.R
import com.symerex.passobank.UI.components.PassoligCardView
import com.symerex.passobank.UI.components.ab_recycler.ABRecyclerHelper
import com.symerex.passobank.UI.utils.DialogUtils

class CardInfoFragment : BaseFragment() {

    private lateinit var cardInfoLayout: LinearLayout
    private lateinit var cardInfoRecyclerView: RecyclerView
    private var noData: TextView? = null
    private lateinit var visaOrderText: TextView
    private lateinit var viewModel: CardInfoViewModel
    private lateinit var helper: ABRecyclerHelper
    /**
     * Stays false until a VisaOrderGetResponse is rendered, so a tap before then opens the payment
     * screen.
     */
    private var hasVisaOrder: Boolean = false
    private lateinit var tvInternet: TextView
    private lateinit var internetSwitch: SwitchCompat
    private lateinit var lineSeparator: View

    private var card: Card? = null

    // Bundle aracılığıyla gelen Card modelini alıyoruz.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The key must match the one written in `onVisaOrderClicked`, because the next screens
            // read the card under the same key.
            card = it.getSerializable("SELECTED_CARD_BUNDLE_KEY") as Card
        }
    }

    override fun getLayoutResource(): Int {
        return R.layout.card_info_fragment
    }

    override fun initViewsOnViewCreated(view: View) {
        super.initViewsOnViewCreated(view)

        cardInfoLayout = view.findViewById(R.id.cardInfoLayout)
        cardInfoRecyclerView = view.findViewById(R.id.cardInfoRecyclerView)
        noData = view.findViewById(R.id.emptyTextView)
        helper = ABRecyclerHelper(context, cardInfoRecyclerView).apply {
            setRecyclerOperationsListener(this@CardInfoFragment)
            setRecyclerClickListener(this@CardInfoFragment)
            addNewHolder(CardInfoHolder::class.java)
            addNewHolder(CardInfoHeaderHolder::class.java)
            addNewHolder(CardInfoIBANHolder::class.java)
        }

        // `observeViewModel` reads `viewModel.state`, so it must run after this assignment;
        // observing with `viewLifecycleOwner` ties the observer to the view's lifetime.
        viewModel = ViewModelProvider(this).get(CardInfoViewModel::class.java)
        observeViewModel()
        visaOrderText = view.findViewById(R.id.tvVisaOrder)
        lineSeparator = view.findViewById(R.id.lineSeparator)
        tvInternet = view.findViewById(R.id.tvInternet)
        internetSwitch = view.findViewById(R.id.swInternet)

        // Gelen Card modelini kart görünümüne setle ve kart bilgilerini iste
        card?.let {
            this.view!!.findViewById<PassoligCardView>(R.id.cardInfoPassoligCardView).setCard(it, true)
            // With an empty productDci no request is made, so the rest of the chain (restriction,
            // Visa order status) never runs either.
            if (it.productDci.isNotEmpty()){
                getCardInfoRequest(it.productDci)
            }
        }

        visaOrderText.setOnClickListener {
            onVisaOrderClicked()
        }
    }

    override fun onNoDataViewRequired(required: Boolean) {
        // A false argument leaves visibility unchanged; the content layout is shown again only by
        // `renderModel`.
        if(required){
            noData?.visibility = View.VISIBLE
            cardInfoLayout.visibility = View.GONE
        }
    }

    private fun getCardInfoRequest(cardType: String) {
        // Only reached from inside `card?.let`, so `card` is non-null here.
        val cardInfoRequest = CardInfoRequest(card!!.cardNo, cardType)
        viewModel.getCardInfo(cardInfoRequest)
    }

    private fun getRestrictionInfo() {
        // An empty pinCardNo ends the chain, so the Visa order status is never fetched and
        // `hasVisaOrder` stays false.
        if (card!!.pinCardNo.isNotEmpty()) {
            viewModel.getRestrictionInfo(card!!.pinCardNo)
        }
    }

    private fun getVisaOrderStatus() {
        if (card!!.cardNo.isNotEmpty()) {
            viewModel.getVisaOrder(card!!.cardNo)
        }
    }

    private fun onVisaOrderClicked() {
        val args = Bundle()
        args.putSerializable("SELECTED_CARD_BUNDLE_KEY", card)
        if (hasVisaOrder) {
            getNavigationManager().nextFragment(R.id.cardVisaCancelFragment, args)
        } else {
            getNavigationManager().nextFragment(R.id.cardVisaPaymentFragment, args)
        }

    }

    private fun observeViewModel() {
        viewModel.state.observe(viewLifecycleOwner, Observer { state ->
            when (state) {
                is State.Loading -> showProgress()
                is State.Success<*> -> {
                    hideProgress()
                    renderModel(state.data!!)
                }
                is State.Error -> {
                    hideProgress()
                    // A restriction-info failure only hides the internet switch, its label and the
                    // separator, with no dialog; the chain stops there, so the Visa order status
                    // is not requested.
                    when (state.error?.error?.errorCode) {
                        "Card.ErrorCode.Banking.CardRestrictionInfo" -> {
                            internetSwitch.visibility = View.GONE
                            tvInternet.visibility = View.GONE
                            lineSeparator.visibility = View.GONE
                        }
                        else -> {
                            DialogUtils.handleApiError(context, state.error, true)
                        }
                    }

                }
            }
        })
    }

    private fun renderModel(model: Any) {
        cardInfoLayout.visibility = View.VISIBLE
        // Any success, even a Boolean, makes the content visible again.
        when (model) {
            is CardInfoResponse -> {
                val items = mutableListOf<CardInfoListModel>()
                items.add(CardInfoListModel("", "", "Kart Bilgileri", ItemHolderType.CARD_INFO_HEADER))
                var ibanItemValue = ""
                var ibanItemDisplayText = ""

                // Rows are sorted by `order`, and a row whose displayText contains "IBAN" is held
                // back; if several match, the last one wins. Example: 1 "Kart No", 2 "IBAN", 3
                // "Limit" gives: header, Kart No, Limit, IBAN header, IBAN row.
                model.detailItems?.sortedBy { it.order }?.run {
                    forEach {
                        if (it.displayText?.contains("IBAN") == true) {
                            ibanItemDisplayText = it.displayText!!
                            ibanItemValue = it.value ?: ""
                        } else {
                            items.add(CardInfoListModel(it.displayText, it.value ?: "", null, ItemHolderType.CARD_INFO))
                        }
                    }
                }

                // A missing or empty IBAN value leaves out the whole IBAN section, header
                // included.
                if (ibanItemValue.isNotEmpty()) {
                    items.add(CardInfoListModel("", "", "IBAN", ItemHolderType.CARD_INFO_HEADER))
                    items.add(CardInfoListModel(ibanItemDisplayText, ibanItemValue, "IBAN", ItemHolderType.CARD_INFO_IBAN))
                }
                helper.insertAll(items)
                // Step two of the chain starts only after the info list has been inserted.
                getRestrictionInfo()
            }

            is CardRestrictionInfoResponse -> {
                internetSwitch.isChecked = model.allowedInternet
                internetSwitch.visibility = View.VISIBLE
                // `isChecked` is set before the listener is attached, so applying the server value
                // does not send a `setRestriction` call back.
                listenInternetSwitch()
                // Last step of the chain; its result only sets `hasVisaOrder`.
                getVisaOrderStatus()
            }
            is Boolean -> {
                // Boolean sonuç için bir işlem yapılmıyor
            }
            is VisaOrderGetResponse -> {
                hasVisaOrder = model.isVisaOrderExist
            }
        }
    }

    override fun onABRecyclerItemClick(item: Any) {
        if (item is CardInfoListModel) {
            // Any list row shares its value, not only the IBAN row; header rows carry an empty
            // value.
            share(item.value!!)
        }
    }

    private fun listenInternetSwitch() {
        internetSwitch.setOnCheckedChangeListener { _, isChecked ->
            viewModel.setRestriction(card!!.pinCardNo, isChecked)
        }
    }

    private fun share(iban: String) {

        val shareIntent: Intent = Intent().apply {
            // The subject is always "IBAN", whichever row was tapped.
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, "IBAN")
            putExtra(Intent.EXTRA_TEXT, iban)
        }

        // A chooser, titled from `R.string.choose`, lets the user pick the app that receives the
        // text.
        startActivity(
            Intent.createChooser(
                shareIntent,
                getString(R.string.choose)
            )
        )
    }
}
