package com.symerex.passobank.UI.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.TextView
import com.symerex.passobank.Feature.Core.Model.Card
import com.symerex.passobank.R

/** The face of a Passolig card: masked number, holder name and, where offered, a selection mark. */
class PassoligCardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val cardNoText: TextView
    private val nameText: TextView
    private val radioButton: RadioButton
    private var showCustomerName = true

    init {
        LayoutInflater.from(context).inflate(R.layout.passolig_card_view, this, true)
        cardNoText = findViewById(R.id.passoligCardNo)
        nameText = findViewById(R.id.passoligCardName)
        radioButton = findViewById(R.id.passoligCardRadioButton)
    }

    fun setCard(card: Card, showCustomerName: Boolean = this.showCustomerName) {
        this.showCustomerName = showCustomerName
        cardNoText.text = card.maskedCardNo.ifEmpty { card.productName }
        nameText.text = card.name
        nameText.visibility = if (showCustomerName) View.VISIBLE else View.GONE
        setSelectable(card.showSelectionOption)
        setCardSelected(card.isSelected)
    }

    fun setCardSelected(selected: Boolean) {
        radioButton.isChecked = selected
    }

    fun setSelectable(selectable: Boolean) {
        radioButton.visibility = if (selectable) View.VISIBLE else View.GONE
    }

    /** The URL of the team logo shown on the card face (kept for the host's image loader). */
    var logoUrl: String? = null
        private set

    fun changeLogo(url: String) {
        logoUrl = url
    }

    /** Runs [listener] when the card is tapped. */
    fun setClick(listener: () -> Unit) = setOnClickListener { listener() }

    fun setShowCustomerName(show: Boolean) {
        showCustomerName = show
        nameText.visibility = if (show) View.VISIBLE else View.GONE
    }
}
