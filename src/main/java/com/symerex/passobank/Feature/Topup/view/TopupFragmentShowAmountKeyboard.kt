/*
 * Opens the keyboard on the amount field, switching to the UI thread first; nothing happens while
 * the fragment has no activity.
 */
package com.symerex.passobank.Feature.Topup.view

import com.symerex.passobank.R
import com.symerex.passobank.UI.components.ABMoneyInput
import com.symerex.passobank.UI.core.extensions.showKeyboard

internal class TopupFragmentShowAmountKeyboard(private val fragment: TopupFragment) : Runnable {
    override fun run() {
        fragment.activity?.runOnUiThread {
            fragment.requireView().findViewById<ABMoneyInput>(R.id.amountView)?.showKeyboard()
        }
    }
}
