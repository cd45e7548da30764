/*
 * Shows a card view with key-value rows and two optional action rows, top-up and visa, and wires
 * those rows to navigation. Every constructor inflates the same layout into this view and caches
 * its children by id. Only the constructor that takes a Card stores it. addPassoCardsActions
 * checks the private conditions, reveals the matching rows, and has visa or topup resolve a
 * destination through the NavigationManager before binding the click. A separate private path
 * toggles a radio button and, with it, a card-tap callback.
 */
package com.symerex.passobank.UI.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.symerex.passobank.R
import com.symerex.passobank.Feature.Core.Enums.ActionType
import com.symerex.passobank.Feature.Core.Enums.CardType
import com.symerex.passobank.Feature.Core.Model.Card
import com.symerex.passobank.Feature.Core.Utils.NavigationManager
import com.symerex.passobank.UI.core.extensions.setClickListener

class PassoCardWithActionView : RelativeLayout {
  /**
   * Every constructor assigns these after inflation. A field stays null if the layout lacks that
   * id, so callers use safe calls.
   */
  var passoCardView: PassoligCardView? = null
  var expirationDateView: ABKeyValueTextView? = null
  var balanceKeyValueView: ABKeyValueTextView? = null
  var availableKeyValueView: ABKeyValueTextView? = null
  var actionLayout: LinearLayout? = null
  var passoContainerLayout: LinearLayout? = null
  var visaLayout: LinearLayout? = null
  var topupLayout: LinearLayout? = null
  /**
   * Set only by the Card constructor, so it stays null when the view is built from XML attributes.
   */
  var card: Card? = null
  lateinit var navigationManager: NavigationManager
  /**
   * Invoked when the card layout is tapped, but only while radioButtonVisibility has been called
   * with true.
   */
  var click: (() -> Unit)? = null

  constructor(context: Context, card: Card) : super(context) {
    // attachToRoot is true, so the inflated views become children of this layout, and the
    // findViewById calls below can only succeed after this line.
    LayoutInflater.from(context).inflate(R.layout.epin_pay_cards, this, true)

    passoCardView = findViewById(R.id.passoligCardView)
    expirationDateView = findViewById(R.id.expirationDateView)
    balanceKeyValueView = findViewById(R.id.balanceKeyValueView)
    availableKeyValueView = findViewById(R.id.availableKeyValueView)
    actionLayout = findViewById(R.id.passoCardActionLayout)
    passoContainerLayout = findViewById(R.id.passoContainerLayout)
    visaLayout = findViewById(R.id.epinVisa)
    topupLayout = findViewById(R.id.epinTopup)

    this.card = card
  }
  /**
   * Used when the view is inflated from XML. The card is not set here.
   */
  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    LayoutInflater.from(context).inflate(R.layout.epin_pay_cards, this, true)

    passoCardView = findViewById(R.id.passoligCardView)
    expirationDateView = findViewById(R.id.expirationDateView)
    balanceKeyValueView = findViewById(R.id.balanceKeyValueView)
    availableKeyValueView = findViewById(R.id.availableKeyValueView)
    actionLayout = findViewById(R.id.passoCardActionLayout)
    passoContainerLayout = findViewById(R.id.passoContainerLayout)
    visaLayout = findViewById(R.id.epinVisa)
    topupLayout = findViewById(R.id.epinTopup)
  }

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
    context,
    attrs,
    defStyleAttr
  ) {
    LayoutInflater.from(context).inflate(R.layout.epin_pay_cards, this, true)

    passoCardView = findViewById(R.id.passoligCardView)
    expirationDateView = findViewById(R.id.expirationDateView)
    balanceKeyValueView = findViewById(R.id.balanceKeyValueView)
    availableKeyValueView = findViewById(R.id.availableKeyValueView)
    actionLayout = findViewById(R.id.passoCardActionLayout)
    passoContainerLayout = findViewById(R.id.passoContainerLayout)
    visaLayout = findViewById(R.id.epinVisa)
    topupLayout = findViewById(R.id.epinTopup)
  }

  /**
   * Rows are only made visible here, never hidden again. For example, an active non-credit card
   * with isVisaRequired false shows the top-up row only.
   */
  fun addPassoCardsActions(card: Card, navigationManager: NavigationManager) {
    if (topupConditions(card)) {
      topupLayout?.visibility = View.VISIBLE
      topup(card, navigationManager)
    }
    if (visaConditions(card)) {
      visaLayout?.visibility = View.VISIBLE
      visa(card, navigationManager)
    }
  }

  fun visa(card: Card, navigationManager: NavigationManager) {
    // The destination is resolved once, when the click is bound, not on each tap. If it comes back
    // null, tapping the row does nothing.
    val fragmentIdAndBundle = navigationManager
        .getFragmentIdAndBundleForAction(
            card = card,
            navType = ActionType.Visa,
            returnIdOfAction = false
        )
    visaLayout?.setClickListener {
      fragmentIdAndBundle?.let {
        // The pair's first value is the start destination id and its second value is the bundle.
        navigationManager
            .startPassoContainerActivity(
                startDestinationId = it.first,
                bundle = it.second
            )
      }
    }
  }

  /**
   * Works the same way as visa, but with ActionType.Topup and the top-up row.
   */
  fun topup(card: Card, navigationManager: NavigationManager) {
    val fragmentIdAndBundle = navigationManager
        .getFragmentIdAndBundleForAction(
            card = card,
            navType = ActionType.Topup,
            returnIdOfAction = false
        )
    topupLayout?.setClickListener {
      fragmentIdAndBundle?.let {
        navigationManager
            .startPassoContainerActivity(
                startDestinationId = it.first,
                bundle = it.second
            )
      }
    }
  }

  private fun visaConditions(
    card: Card?
  ): Boolean {
    // A null card yields false, so the visa row stays hidden.
    return card?.isVisaRequired ?: false
  }

  private fun topupConditions(
    card: Card?
  ): Boolean {
    val cardIsActive = card?.isActive ?: false // Kart aktif mi?
    val isCreditCard = card?.productDci == CardType.CreditCard.value
    // Both checks must pass. An active credit card gives false, and an inactive card gives false
    // whatever its type.
    return cardIsActive && !isCreditCard
  }

  private fun radioButtonVisibility(visibility: Boolean) {
    // Looked up on each call instead of being cached. When the layout has no radio button, nothing
    // changes, including the card click.
    val radioButton: RadioButton? = findViewById(R.id.passoligCardRadioButton)

    if (radioButton != null) {
      // With true, the radio button is shown and card taps reach click. With false, the button is
      // hidden without keeping its space and the tap handler is cleared.
      addCardClickListener(visibility)
      radioButton.visibility = if (visibility) View.VISIBLE else View.GONE
    }
  }

  private fun addCardClickListener(visibility: Boolean) {
    val defaultCardLayout = findViewById<ConstraintLayout>(R.id.defaultCardLayout)

    if (visibility) {
      defaultCardLayout?.setClickListener {
        // If click is null at tap time, the tap does nothing.
        click?.invoke()
      }
    } else {
      defaultCardLayout?.setClickListener(null)
    }
  }

}
