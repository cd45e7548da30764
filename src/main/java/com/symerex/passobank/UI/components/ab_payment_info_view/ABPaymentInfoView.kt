/*
 * A scrolling payment panel where the user pays either with a card typed into the card form or
 * with a card picked from a list of Passolig cards and saved cards. setCards fills the list and
 * decides whether the switch that opens the card form is shown. Switch changes and list clicks
 * both go through selectCard and deselectCard, which keep selectedCardIndex and each item's
 * isSelected flag in step. getPaymentMethod reads the form's visibility and the selected index,
 * and isValid and getPaymentInfo build on it to hand the caller either a PaymentInfo or the chosen
 * Card.
 */
package com.symerex.passobank.UI.components.ab_payment_info_view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ScrollView

import androidx.recyclerview.widget.RecyclerView

import com.symerex.passobank.R
import com.symerex.passobank.Feature.Core.Enums.ActionType
import com.symerex.passobank.Feature.Core.Enums.ItemClickType
import com.symerex.passobank.Feature.Core.Model.Card
import com.symerex.passobank.Feature.Core.Model.PaymentInfo
import com.symerex.passobank.Feature.Core.Model.PaymentSource
import com.symerex.passobank.Feature.Core.Model.PosActionType
import com.symerex.passobank.Feature.Core.Model.SavedCardResponse
import com.symerex.passobank.UI.components.ABCardNumberEditText
import com.symerex.passobank.UI.components.ABEditText
import com.symerex.passobank.UI.components.ABExpireDateEditText
import com.symerex.passobank.UI.components.ABNumberEditText
import com.symerex.passobank.UI.components.ABSwitchV2
import com.symerex.passobank.UI.components.AnimatedLinearLayout
import com.symerex.passobank.UI.components.ab_payment_info_view.holders.PaymentInfoTitleHolder
import com.symerex.passobank.UI.components.ab_payment_info_view.holders.PaymentPassoligCardHolder
import com.symerex.passobank.UI.components.ab_payment_info_view.holders.PaymentSavedCardHolder
import com.symerex.passobank.UI.components.ab_payment_info_view.model.PaymentTitleItem
import com.symerex.passobank.UI.components.ab_recycler.ABRecyclerHelper
import com.symerex.passobank.UI.components.ab_recycler.interfaces.ABRecyclerClickListener
import com.symerex.passobank.UI.components.ab_recycler.interfaces.ABTypeInterface
import com.symerex.passobank.UI.core.base.ABEditTextMaskType
import com.symerex.passobank.UI.core.extensions.hideKeyboard
import com.symerex.passobank.UI.interfaces.ICard

/**
 * The init block runs after the superclass constructor in every constructor, so each path inflates
 * the layout and wires the switch, fields and list.
 */
class ABPaymentInfoView : ScrollView, ABRecyclerClickListener {

    /**
     * Receives the card's index among ICard items only, with title rows not counted.
     */
    var cardSelectionListener: ((Int) -> Unit)? = null
    var paymentMethodSwitchListener: ((isChecked: Boolean) -> Unit)? = null
    /**
     * When set before setCards, it decides the switch state there instead of the empty-list
     * default.
     */
    var isSwitchChecked: Boolean? = null

    // kart secilen kart harici secili ise pozisyon u yoksa -1
    private var selectedCardIndex = -1
    /**
     * Unlike selectedCardIndex, this is not reset by deselectCard, so turning the switch off can
     * restore the card picked before.
     */
    private var lastSelectedCardIndex = -1

    /**
     * When checked, the card form is visible and no list card is selected.
     */
    var paymentSwitch: ABSwitchV2
    var switchUnderLine: View

    private lateinit var recyclerHelper: ABRecyclerHelper
    /**
     * Must be set before setCards, because insertCards filters Visa cards by it; getPaymentInfo
     * takes its own actionType argument instead.
     */
    var actionType: ActionType = ActionType.Topup

    init {
        // Inflating comes first so every findViewById below finds the layout's children.
        LayoutInflater.from(getContext()).inflate(R.layout.payment_info_view, this, true)
        paymentSwitch = findViewById(R.id.payWithAnotherSwitch)
        switchUnderLine = findViewById(R.id.switchUnderLine)

        configureFields()
        initSwitch()
        // The recycler helper is created last, after the switch listener that uses it has been
        // attached.
        initRecyclerView()

        isSwitchChecked?.let {
            paymentSwitch.setCheck(it)
        }

        findViewById<ABNumberEditText>(R.id.cvv)?.errorMessage = "Kontrol ediniz."
        manageFocus()
    }

    /*
    * Eğer ödeme 3D Secure yada normal şekilde yapılıcaksa PaymentMethod.FORM
    * Farklı bir karttan yapılıcaksa PaymentMethod.SAVED_CARD
    * */

    enum class PaymentMethod {
        SAVED_CARD, FORM, NOT_CHOOSED
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * A visible card form wins over any stored index, so a stale selection cannot turn a form
     * payment into a saved-card one.
     */
    private fun getPaymentMethod(): PaymentMethod {
        val isCardFormShown =
            findViewById<AnimatedLinearLayout>(R.id.creditCardInfoLayout)?.visibility == VISIBLE

        return when {
            isCardFormShown -> {
                // ekranda kart inputu görünüyor ise formdan ödeme secildi
                PaymentMethod.FORM
            }
            selectedCardIndex >= 0 -> {
                // kart inputu görünmüyor ise kaydedilmiş kart seçildi
                PaymentMethod.SAVED_CARD
            }
            else -> {
                PaymentMethod.NOT_CHOOSED
            }
        }
    }

    /**
     * The name field is not checked for FORM because configureFields makes it optional. For
     * SAVED_CARD the index is bounds-checked against the list: with a title and two cards (size
     * 3), index 2 passes and index 3 fails.
     */
    fun isValid(): Boolean {
        return when (getPaymentMethod()) {
            PaymentMethod.NOT_CHOOSED -> false
            PaymentMethod.FORM -> {
                findViewById<ABCardNumberEditText>(R.id.cardNo).isValid()
                        && findViewById<ABExpireDateEditText>(R.id.expirationDate).isValid()
                        && findViewById<ABNumberEditText>(R.id.cvv).isValid()
            }
            PaymentMethod.SAVED_CARD ->
                (selectedCardIndex >= 0
                        && recyclerHelper.objectList.isNullOrEmpty() == false
                        && recyclerHelper.objectList.size > selectedCardIndex)
        }
    }

    /**
     * The keyboard's action moves focus name, card number, expiry, CVV, and finishes on the CVV
     * field.
     */
    private fun manageFocus() {
        findViewById<ABEditText>(R.id.nameSurname)?.imeOptions = EditorInfo.IME_ACTION_NEXT
        findViewById<ABCardNumberEditText>(R.id.cardNo)?.imeOptions = EditorInfo.IME_ACTION_NEXT
        findViewById<ABExpireDateEditText>(R.id.expirationDate)?.imeOptions = EditorInfo.IME_ACTION_NEXT
        findViewById<ABNumberEditText>(R.id.cvv)?.imeOptions = EditorInfo.IME_ACTION_DONE

        findViewById<ABCardNumberEditText>(R.id.cardNo)?.addWatcher(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    // Spaces are stripped first, so "1234 5678 9012 3456" counts as 16 characters
                    // and focus jumps to the expiry field.
                    val text = it.toString().replace(" ", "")
                    if (text.length == 16)
                        findViewById<ABExpireDateEditText>(R.id.expirationDate)?.focusOnMe()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        findViewById<ABExpireDateEditText>(R.id.expirationDate)?.addWatcher(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    // Underscores are removed, so "12/3_" counts as 4 characters and does not move
                    // focus, while a fully typed "12/34" counts as 5 and moves focus to the CVV
                    // field.
                    val text = it.toString().replace("_", "")
                    if (text.length == 5)
                        findViewById<ABNumberEditText>(R.id.cvv)?.focusOnMe()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    fun isPaymentFromSavedCard(): Boolean {
        return PaymentMethod.SAVED_CARD == getPaymentMethod()
    }

    /**
     * Only a SavedCardResponse carries a transId; a selected Passolig Card or a form payment gives
     * null.
     */
    fun getTransId(): String? {
        return if (isPaymentFromSavedCard()) {
            when (val card = recyclerHelper.objectList?.get(selectedCardIndex)) {
                is SavedCardResponse -> card.transId
                else -> null
            }
        } else null
    }

    fun loadPaymentInfoData(info: PaymentInfo) {
        findViewById<ABEditText>(R.id.nameSurname).text = info.nameSurname
        findViewById<ABCardNumberEditText>(R.id.cardNo).text = info.cardNumber
        // A four-character year keeps only its last two characters, so month 05 with year "2099"
        // is shown as "05/99"; any other length is used as it is.
        findViewById<ABExpireDateEditText>(R.id.expirationDate).text = ("${info.expiryMonth}/${if (info.expiryYear.length == 4) info.expiryYear.substring(2, 4) else info.expiryYear}")
        findViewById<ABNumberEditText>(R.id.cvv).text = info.cvv
    }

    /**
     * Cards are inserted first so any preselected card is applied before the switch state and
     * visibility are settled.
     */
    fun setCards(cards: Collection<ICard>) {
        insertCards(cards)

        // An explicit isSwitchChecked always wins; without one, an empty list checks the switch so
        // the form opens, and a non-empty list leaves the switch unchanged.
        if (isSwitchChecked != null) {
            paymentSwitch.setCheck(isSwitchChecked!!)
        } else if (cards.isEmpty())
            paymentSwitch.setCheck(true)

        val isVisible = checkPaymentSwitchVisibility(cards)

        paymentSwitch.setVisibility(if (isVisible) VISIBLE else GONE)
        switchUnderLine.setVisibility(if (isVisible) VISIBLE else GONE)
        // With the switch hidden, the form is the only way to pay, so it is forced open and any
        // card selection is cleared.
        if (isVisible == false) {
            findViewById<AnimatedLinearLayout>(R.id.creditCardInfoLayout)?.setVisibility(VISIBLE)
            deselectCard()
        }
    }

    /**
     * Builds one flat list of title rows and cards, so recycler positions count the title rows
     * too. In a Visa action a Passolig Card is kept only if cardAvailableLimit covers
     * visaTotalAmount. Items that are neither SavedCardResponse nor Card are dropped.
     */
    private fun insertCards(cards: Collection<ICard>) {
        val cardList = mutableListOf<Any>()
        val passoCards = mutableListOf<ICard>()
        val savedCards = mutableListOf<ICard>()

        cards.forEach { card ->
            when (card) {
                is SavedCardResponse -> {
                    savedCards.add(card)
                }
                is Card -> {
                    if (actionType == ActionType.Visa) {
                        if (card.cardAvailableLimit >= card.visaTotalAmount)
                            passoCards.add(card)
                    } else
                        passoCards.add(card)
                }
            }
        }

        // Example: one Passolig card and two saved cards give five rows: title, card, title,
        // saved, saved.
        if (passoCards.isNotEmpty()) {
            cardList.add(PaymentTitleItem("PASSOLİG KARTLARIM"))
            cardList.addAll(passoCards)
        }

        if (savedCards.isNotEmpty()) {
            cardList.add(PaymentTitleItem("KAYITLI KARTLARIM"))
            cardList.addAll(savedCards)
        }

        recyclerHelper.insertAll(cardList.filterIsInstance<ABTypeInterface>())

        // Refreshed after insertion so the holders see the new last position.
        updateLastIndex()

        // The counter includes title rows so it matches recycler positions; if several cards
        // arrive selected, the last one wins, since selectCard clears the others first.
        var arrayListIndex = 0
        cardList.forEach { card ->

            if (card is ICard) {
                if (card.isSelected) selectCard(arrayListIndex)
            }

            arrayListIndex++
        }
    }

    /**
     * Counts the cards insertCards would list; the switch is shown only when at least one remains.
     * Example: a Visa action with a single Card whose limit is below the fee leaves nothing
     * listed, so it returns false and the form is forced open.
     */
    private fun checkPaymentSwitchVisibility(cards: Collection<ICard>): Boolean {
        // in a Visa action insertCards lists no Passolig card that cannot pay the fee
        val listed = cards.filter { actionType != ActionType.Visa || it !is Card || it.cardAvailableLimit >= it.visaTotalAmount }
        if (listed.isEmpty()) return false

        if (listed.size > 1) return true

        if (actionType == ActionType.Visa) {
            val card = listed.elementAt(0)
            when (card) {
                // a Passolig card that cannot pay the fee leaves only the card form
                is Card -> return card.cardAvailableLimit >= card.visaTotalAmount
            }
        }

        return true
    }

    /**
     * Validation runs first, so an incomplete form or a missing selection reports false to
     * creditCardPaymentInfo. A selected Passolig Card goes only to passoCardPaymentInfo, and
     * creditCardPaymentInfo is not called then.
     */
    fun getPaymentInfo(
        actionType: ActionType,
        creditCardPaymentInfo: ((isSuccess: Boolean, paymentInfo: PaymentInfo?) -> Unit)? = null,
        passoCardPaymentInfo: ((Card) -> Unit)? = null,
    ) {
        if (isValid() == false) {
            creditCardPaymentInfo?.invoke(false, null)
            return
        }

        when (getPaymentMethod()) {
            PaymentMethod.FORM -> {
                creditCardPaymentInfo?.invoke(
                    true,
                    PaymentInfo(
                        nameSurname = findViewById<ABEditText>(R.id.nameSurname).text,
                        cardNumber = findViewById<ABCardNumberEditText>(R.id.cardNo).text,
                        expiryMonth = findViewById<ABExpireDateEditText>(R.id.expirationDate).expiryMonth,
                        expiryYear = findViewById<ABExpireDateEditText>(R.id.expirationDate).expiryYear,
                        cvv = findViewById<ABNumberEditText>(R.id.cvv).text,
                        paymentSource = PaymentSource.VIRTUAL_POS.value,
                        posActionType = getPosActionType(actionType),
                    )
                )
            }

            PaymentMethod.SAVED_CARD -> {
                val selectedCard = recyclerHelper.objectList?.get(selectedCardIndex)
                // A selection that is neither a SavedCardResponse nor a Card calls neither
                // callback.
                if (selectedCard == null)
                    creditCardPaymentInfo?.invoke(false, null)
                else
                    when (selectedCard) {
                        is SavedCardResponse -> {
                            creditCardPaymentInfo?.invoke(
                                true,
                                PaymentInfo(
                                    nameSurname = "", // boş string almamız yeterli
                                    cardNumber = selectedCard.token,
                                    expiryMonth = "00",
                                    expiryYear = "0000",
                                    cvv = "000",
                                    paymentSource = PaymentSource.VIRTUAL_POS.value,
                                    posActionType = getPosActionType(actionType),
                                )
                            )
                        }
                        is Card -> {
                            //Passolig kart varsa burada data döndür
                            passoCardPaymentInfo?.invoke(selectedCard)
                            return
                        }
                    }
            }
            else -> {
                creditCardPaymentInfo?.invoke(false, null)
            }
        }
    }

    /**
     * Only Topup maps to TOP_UP; every other ActionType maps to VISA.
     */
    private fun getPosActionType(actionType: ActionType): PosActionType {
        return if (actionType == ActionType.Topup) PosActionType.TOP_UP else PosActionType.VISA
    }

    private fun configureFields() {
        // The name is optional and limited to alphabetic characters; card number, expiry and CVV
        // are required.
        with(findViewById<ABEditText>(R.id.nameSurname)) {
            isRequired = false
            allowAlphabeticChars()
        }
        findViewById<ABCardNumberEditText>(R.id.cardNo).isRequired = true
        findViewById<ABExpireDateEditText>(R.id.expirationDate).isRequired = true
        findViewById<ABNumberEditText>(R.id.cvv).isRequired = true
        findViewById<ABNumberEditText>(R.id.cvv).mask = ABEditTextMaskType.CVV.mask
        // The minimum length equals the CVV mask length, so a partly typed CVV fails isValid.
        findViewById<ABNumberEditText>(R.id.cvv).minLength = findViewById<ABNumberEditText>(R.id.cvv)?.mask?.length!!
    }

    /**
     * The three holder classes render the saved-card, Passolig-card and title rows, and this view
     * receives their clicks.
     */
    private fun initRecyclerView() {
        recyclerHelper = ABRecyclerHelper(context, findViewById<RecyclerView>(R.id.savedCardsView))
        recyclerHelper.addNewHolder(PaymentSavedCardHolder::class.java)
        recyclerHelper.addNewHolder(PaymentPassoligCardHolder::class.java)
        recyclerHelper.addNewHolder(PaymentInfoTitleHolder::class.java)
        recyclerHelper.setRecyclerClickListener(this)

        updateLastIndex()
    }

    /**
     * Checking the switch opens the form, clears the card choice and scrolls down; unchecking it
     * hides the form and restores the last picked card. Both paths then refresh the rows, notify
     * the listener and close the keyboard.
     */
    private fun initSwitch() {
        // payWithAnotherSwitch ÖDEME YÖNTEMİ SWITCH KLASÖRÜ
        paymentSwitch.setCheckStateChanged { isChecked ->
            if (isChecked) {
                findViewById<AnimatedLinearLayout>(R.id.creditCardInfoLayout)?.setVisibility(VISIBLE)
                deselectCard()
                scrollToBottom()
            } else {
                findViewById<AnimatedLinearLayout>(R.id.creditCardInfoLayout)?.setVisibility(GONE)
                reselectLastSelectedCard()
            }

            recyclerHelper.validateItems()
            paymentMethodSwitchListener?.invoke(isChecked)
            hideKeyboard()
        }
    }

    private fun scrollToBottom() {
        // Looks two levels up for an outer ScrollView; if none is there, nothing scrolls.
        val mainScrollView = parent?.parent

        if (mainScrollView != null && mainScrollView is ScrollView) {
            // Posted after 200 ms so the scroll runs after the form has become visible.
            mainScrollView.postDelayed(ScrollToBottomRunnable(mainScrollView), 200)
        }
    }

    private fun updateLastIndex() {
        // An empty list stores -1 as its last index, while a null list stores 0.
        recyclerHelper.addExtra("LastIndex", recyclerHelper.objectList?.lastIndex ?: 0)
    }

    override fun onABRecyclerItemClick(item: Any) {

    }

    override fun onABRecyclerItemClick(item: Any, position: Int) {

    }

    /**
     * Only a SELECT click on an ICard row selects it; title rows and DELETE clicks do nothing.
     * Position is the recycler position, title rows included.
     */
    override fun onABRecyclerItemClick(item: Any, position: Int, type: Int) {
        if (recyclerHelper.objectList.isNullOrEmpty()) return

        when (type) {
            ItemClickType.DELETE.value -> {

            }
            ItemClickType.SELECT.value -> {
                when (item) {
                    is ICard -> {
                        selectCard(position)
                    }
                }
            }
        }
    }

    /**
     * Clears every card's flag and the current index but keeps lastSelectedCardIndex for
     * reselectLastSelectedCard.
     */
    private fun deselectCard() {
        recyclerHelper.objectList.forEach {
            when (it) {
                is ICard -> it.isSelected = false
            }
        }

        recyclerHelper.validateItems()
        selectedCardIndex = -1
    }

    private fun reselectLastSelectedCard() {
        // -1 means no card has been selected yet
        if ((recyclerHelper.objectList?.size ?: 0) > 0 && lastSelectedCardIndex >= 0)
            selectCard(lastSelectedCardIndex)
    }

    /**
     * Position must point at an ICard row, or the cast fails. lastSelectedCardIndex is set before
     * the switch is unchecked, so the switch listener's reselect picks this same row.
     */
    private fun selectCard(position: Int) {
        deselectCard()

        val card = recyclerHelper.objectList[position] as ICard

        card.isSelected = true
        recyclerHelper.validateItems()

        lastSelectedCardIndex = position
        selectedCardIndex = position
        // Unchecking the switch hides the form, so getPaymentMethod then reports SAVED_CARD.
        findViewById<ABSwitchV2>(R.id.payWithAnotherSwitch)?.let { sw ->
            if (sw.getCheck()) {
                findViewById<ABSwitchV2>(R.id.payWithAnotherSwitch)?.setCheck(false)
            }
        }
        // Rows title, card A, title, saved card B: selecting position 3 reports index 1.
        cardSelectionListener?.invoke(recyclerHelper.objectList.filterIsInstance<ICard>().indexOf(card))
    }
}
