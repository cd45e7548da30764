/*
 * Inflates a saved-card row layout and looks up its number text and radio button by id on each
 * call instead of keeping references.
 */
package com.symerex.passobank.UI.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import com.symerex.passobank.Feature.Core.Model.SavedCardResponse
import com.symerex.passobank.R

/** A saved payment card: its masked number and a radio button for choosing it. */
class SavedCardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    init {
        LayoutInflater.from(context).inflate(R.layout.saved_card_view, this, true)
    }

    fun setCard(card: SavedCardResponse) {
        // Only the masked number is shown from the response.
        findViewById<TextView>(R.id.savedCardNumber).text = card.maskedCardNo
    }

    fun setCardSelected(selected: Boolean) {
        findViewById<RadioButton>(R.id.savedCardRadioButton).isChecked = selected
    }

    /**
     * Exposes the radio button so callers can attach their own handling; findViewById gives null
     * if the layout has no such id.
     */
    fun getCardRadioButton(): View? = findViewById(R.id.savedCardRadioButton)
}
