/*
 * Handles the top-up screen's continue tap. For a top-up it stops unless the amount field is
 * valid, then hides that field's keyboard. In every action type it asks the payment info view for
 * the chosen payment: a card goes to performTopup only when the option flag is true, and the last
 * lambda's value goes to performVisa.
 */
package com.symerex.passobank.Feature.Topup.view

import android.view.View
import com.symerex.passobank.Feature.Core.Enums.ActionType
import com.symerex.passobank.R
import com.symerex.passobank.UI.components.ABMoneyInput
import com.symerex.passobank.UI.components.ab_payment_info_view.ABPaymentInfoView
import com.symerex.passobank.UI.core.extensions.hideKeyboard

internal class TopupFragmentContinueClick(private val fragment: TopupFragment) : (View) -> Unit {
    override fun invoke(it: View) {
        if (fragment.actionType == ActionType.Topup) {
            // A missing amount view counts as invalid through the `!= true` test, so the tap stops
            // there.
            if (fragment.requireView().findViewById<ABMoneyInput>(R.id.amountView)?.isValid() != true) {
                return
            } else {
                fragment.requireView().findViewById<ABMoneyInput>(R.id.amountView)?.hideKeyboard()
            }
        }
        fragment.requireView().findViewById<ABPaymentInfoView>(R.id.mPaymentInfoView)
            ?.getPaymentInfo(
                actionType = fragment.actionType,
                creditCardPaymentInfo = { performByOption, card ->
                    if (performByOption) {
                        fragment.performTopup(card)
                    }
                }) {
                fragment.performVisa(it)
            }
    }
}
