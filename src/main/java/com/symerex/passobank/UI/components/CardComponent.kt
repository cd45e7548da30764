package com.symerex.passobank.UI.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.symerex.passobank.Feature.Cards.CardList.holder.CardOperationsHolder
import com.symerex.passobank.Feature.Core.Enums.ActionType
import com.symerex.passobank.Feature.Core.Enums.CardType
import com.symerex.passobank.Feature.Core.Model.Card
import com.symerex.passobank.Feature.Core.Model.CardMenuItems
import com.symerex.passobank.R
import com.symerex.passobank.UI.components.ab_recycler.ABRecyclerHelper
import com.symerex.passobank.UI.components.ab_recycler.interfaces.ABRecyclerClickListener
import com.symerex.passobank.UI.core.extensions.convertToDateString
import com.symerex.passobank.UI.core.extensions.convertToMoney
import com.symerex.passobank.UI.core.extensions.getColor

/**
 * Custom view that shows one card with its validity date, limit figures and a vertical list of
 * card actions, and forwards action taps to a caller-supplied callback together with the current
 * card.
 */
class CardComponent : FrameLayout, ABRecyclerClickListener {

    /**
     * Card shown now; setCard, setCardWithoutDataset and setCardExistingApp each replace it, and
     * click handling and the limit titles read it.
     */
    var mCard: Card? = null
    /**
     * Callback for action taps, set by setCard and setCardExistingApp; setCardWithoutDataset
     * leaves the earlier one in place.
     */
    var clickListener: ((ActionType, Card) -> Unit)? = null
    /**
     * Backing list of action rows; fillDataSet and fillApplicationDataSet clear it before adding,
     * so it never piles up across calls.
     */
    var dataSet = arrayListOf<CardMenuItems>()
    var passoligCardView: PassoligCardView? = null
    var periodOfValidityLayout: LinearLayout? = null
    var periodOfValidityTextView: TextView? = null
    var limitLayout: LinearLayout? = null
    var limitTextView: TextView? = null
    var usableLimitLayout: LinearLayout? = null
    var usableLimitTextView: TextView? = null
    var availableLimitTitle: TextView? = null
    var limitTitle: TextView? = null

    /**
     * All three constructors run the same steps: inflate the layout into this view, look up the
     * child views, show zero limits, then set up the recycler with a vertical layout manager, the
     * operations holder and this view as click listener.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.card_component, this, true)
        passoligCardView = findViewById(R.id.passoligCardView)
        periodOfValidityLayout = findViewById(R.id.periodOfValidityLayout)
        periodOfValidityTextView = findViewById(R.id.periodOfValidityTextView)
        limitLayout = findViewById(R.id.limitLayout)
        limitTextView = findViewById(R.id.limitTextView)
        usableLimitLayout = findViewById(R.id.usableLimitLayout)
        usableLimitTextView = findViewById(R.id.usableLimitTextView)
        availableLimitTitle = findViewById(R.id.availableLimitTitle)
        limitTitle = findViewById(R.id.limitTitle)
        cardOperationsRecyclerView = findViewById(R.id.cardOperationsRecyclerView)

        // Both limit texts start as zero formatted as money, so the view shows a value before any
        // card is set.
        limitTextView?.text = (0.0).convertToMoney()
        usableLimitTextView?.text = (0.0).convertToMoney()

        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        cardOperationsRecyclerView.layoutManager = linearLayoutManager
        recyclerHelper = ABRecyclerHelper(context, cardOperationsRecyclerView)
        recyclerHelper.addNewHolder(CardOperationsHolder::class.java)
        recyclerHelper.setRecyclerClickListener(this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.card_component, this, true)
        passoligCardView = findViewById(R.id.passoligCardView)
        periodOfValidityLayout = findViewById(R.id.periodOfValidityLayout)
        periodOfValidityTextView = findViewById(R.id.periodOfValidityTextView)
        limitLayout = findViewById(R.id.limitLayout)
        limitTextView = findViewById(R.id.limitTextView)
        usableLimitLayout = findViewById(R.id.usableLimitLayout)
        usableLimitTextView = findViewById(R.id.usableLimitTextView)
        availableLimitTitle = findViewById(R.id.availableLimitTitle)
        limitTitle = findViewById(R.id.limitTitle)
        cardOperationsRecyclerView = findViewById(R.id.cardOperationsRecyclerView)

        limitTextView?.text = (0.0).convertToMoney()
        usableLimitTextView?.text = (0.0).convertToMoney()

        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        cardOperationsRecyclerView.layoutManager = linearLayoutManager
        recyclerHelper = ABRecyclerHelper(context, cardOperationsRecyclerView)
        recyclerHelper.addNewHolder(CardOperationsHolder::class.java)
        recyclerHelper.setRecyclerClickListener(this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        LayoutInflater.from(context).inflate(R.layout.card_component, this, true)
        passoligCardView = findViewById(R.id.passoligCardView)
        periodOfValidityLayout = findViewById(R.id.periodOfValidityLayout)
        periodOfValidityTextView = findViewById(R.id.periodOfValidityTextView)
        limitLayout = findViewById(R.id.limitLayout)
        limitTextView = findViewById(R.id.limitTextView)
        usableLimitLayout = findViewById(R.id.usableLimitLayout)
        usableLimitTextView = findViewById(R.id.usableLimitTextView)
        availableLimitTitle = findViewById(R.id.availableLimitTitle)
        limitTitle = findViewById(R.id.limitTitle)
        cardOperationsRecyclerView = findViewById(R.id.cardOperationsRecyclerView)

        limitTextView?.text = (0.0).convertToMoney()
        usableLimitTextView?.text = (0.0).convertToMoney()

        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        cardOperationsRecyclerView.layoutManager = linearLayoutManager
        recyclerHelper = ABRecyclerHelper(context, cardOperationsRecyclerView)
        recyclerHelper.addNewHolder(CardOperationsHolder::class.java)
        recyclerHelper.setRecyclerClickListener(this)
    }

    /**
     * Every constructor assigns both lateinit fields, so they are ready before any setter runs.
     */
    lateinit var recyclerHelper: ABRecyclerHelper
    lateinit var cardOperationsRecyclerView: RecyclerView

    /**
     * Replaces the card and listener, recolors validity text, rebuilds the action list and pushes
     * it to the recycler; calling again fully replaces the previous list because fillDataSet
     * clears dataSet first.
     */
    fun setCard(card: Card, showCustomerName:Boolean = true, listener: (ActionType, Card) -> Unit) {
        // The card and listener are stored before any UI update because setLimitTexts and the
        // click handler read mCard, not the argument.
        mCard = card
        clickListener = listener

        passoligCardView?.setCard(card, showCustomerName)
        periodOfValidityTextView!!.text = card.visaEndDate.convertToDateString()

        // mCard was just set to card, so the false fallback only matters if a card was never set;
        // the same flag colors both the date and its title.
        val isOutDated = mCard?.isOutDated() ?: false

        periodOfValidityTextView!!.setTextColor(
            if(isOutDated)
                R.color.red.getColor(this.context.resources)
            else R.color.text_default_color.getColor(this.context.resources))

        // The validity title is looked up on each call rather than kept in a field.
        val periodOfValidityTitle = findViewById<TextView>(R.id.tv_period_of_validity_title)

        periodOfValidityTitle.setTextColor(
            if (isOutDated)
                R.color.red.getColor(this.context.resources)
            else R.color.text_default_color.getColor(this.context.resources)
        )


        // Order matters: fillDataSet must rebuild dataSet before insertAll pushes it to the
        // recycler.
        setLimitTexts(card)
        fillDataSet()
        recyclerHelper.insertAll(dataSet)
    }

    /**
     * Works only on the recycler and leaves dataSet unchanged, so the next setCard or
     * setCardExistingApp call rebuilds the list from the card.
     */
    fun insertDataWithClear(item:CardMenuItems){
        recyclerHelper.insertAll(null)
        recyclerHelper.insert(item)
    }

    /**
     * Updates the card visual and limits but hides the validity row and leaves the recycler,
     * dataSet and clickListener as they were.
     */
    fun setCardWithoutDataset(card: Card) {
        mCard = card

        passoligCardView?.setCard(card)

        periodOfValidityLayout?.visibility = View.GONE
        setLimitTexts(card)
    }

    /**
     * Hides the validity and both limit rows, and fills the list with the single
     * application-continue action only when the card reports an unfinished application.
     */
    fun setCardExistingApp(card: Card, listener: (ActionType, Card) -> Unit){
        mCard = card
        clickListener = listener

        mCard?.let {
            if (it.isUnfinishedApplication())
             fillApplicationDataSet()
        }
        passoligCardView?.setCard(card, true)

        periodOfValidityLayout?.visibility = View.GONE

        limitLayout?.visibility = View.GONE
        usableLimitLayout?.visibility = View.GONE
        recyclerHelper.insertAll(dataSet)
    }

    /**
     * For a credit card, credit-specific titles are shown and the limit text shows cardLimit; for
     * any other product it shows balance. For example, a credit card with cardLimit 5000 and
     * cardAvailableLimit 1200 shows 5000 and 1200, and a debit card with balance 300 shows 300.
     * The usable limit always comes from cardAvailableLimit.
     */
    private fun setLimitTexts(card: Card) {
        if (mCard?.productDci == CardType.CreditCard.value) {
            availableLimitTitle?.text = context.getString(R.string.usable_limit_credit_card)
            limitTitle?.text = context.getString(R.string.limit_credit_card)
            limitTextView?.text = card.cardLimit.convertToMoney()
        } else {
            availableLimitTitle?.text = context.getString(R.string.usable_limit)
            limitTitle?.text = context.getString(R.string.limit)
            limitTextView?.text = card.balance.convertToMoney()
        }

        usableLimitTextView?.text = card.cardAvailableLimit.convertToMoney()
    }

    /**
     * Only items that are ActionType values reach the callback, paired with the current card; any
     * other item is ignored.
     */
    override fun onABRecyclerItemClick(item: Any) {
        if (item is ActionType)
            clickListener?.invoke(item, mCard!!)
    }

    /**
     * The interface requires this overload; it does nothing here.
     */
    override fun onABRecyclerItemClick(item: Any, position: Int) {

    }

    /**
     * The interface requires this overload; it does nothing here.
     */
    override fun onABRecyclerItemClick(item: Any, position: Int, type: Int) {

    }

    /**
     * True only for an active card that is not a credit card. For example, an active debit card
     * gives true, an active credit card gives false, and no card gives false.
     */
    private fun topupConditions(): Boolean {
        mCard?.let {
            val isActive = it.isActive
            val isCreditCard = it.productDci == CardType.CreditCard.value
            return isActive && !isCreditCard
        }?: return false
    }

    /**
     * Builds up to four actions in a fixed order: card info and usage history when the application
     * status is active, the extension action when a visa is required, and top-up when
     * topupConditions holds. A card that meets all four conditions yields CardInfo,
     * CardTransaction, Visa and Topup; a card that meets none yields an empty list.
     */
    private fun fillDataSet() {
        dataSet.clear()

        // Comparing with true treats a null card the same as an inactive one, so no rows are added
        // for it.
        if (mCard?.isCardAppStatusActive() == true) {
            dataSet.add(
                CardMenuItems(
                    context.getString(R.string.card_info),
                    R.drawable.warning,
                    ActionType.CardInfo, "", "", ""
                )
            )
            dataSet.add(
                CardMenuItems(
                    context.getString(R.string.card_usage_history),
                    R.drawable.card_transactions_icon,
                    ActionType.CardTransaction, "", "", ""
                )
            )
        }

        // The outdated flag is passed to the extension row as its extra argument; it defaults to
        // false when there is no card.
        if (mCard?.isVisaRequired == true) {
            val isOutdated = mCard?.isOutDated() ?: false
            dataSet.add(
                CardMenuItems(
                    context.getString(R.string.extend_time),
                    R.drawable.visa_icon,
                    ActionType.Visa, "", "", "", isOutdated
                )
            )
        }
        if (topupConditions())
            dataSet.add(
                CardMenuItems(
                    context.getString(R.string.topup),
                    R.drawable.topup_icon,
                    ActionType.Topup, "", "", ""
                )
            )
    }
    /**
     * Replaces the list with exactly one action, the application-continue row.
     */
    private fun fillApplicationDataSet() {
        dataSet.clear()
            dataSet.add(
                CardMenuItems(
                    context.getString(R.string.continue_your_applicaton),
                    R.drawable.topup_icon,
                    ActionType.PassoligApplication, "", "", ""
                )
            )
    }
}
