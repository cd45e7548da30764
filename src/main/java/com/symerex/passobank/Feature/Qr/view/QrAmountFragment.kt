/*
 * Checks the amount typed for a QR code that carries no fixed amount, then passes it to the
 * approval screen in this fragment's own argument bundle.
 */
package com.symerex.passobank.Feature.Qr.view

import android.view.View
import android.widget.Button
import android.widget.EditText
import com.symerex.passobank.Feature.Core.Base.BaseFragment
import com.symerex.passobank.R
import com.symerex.passobank.UI.core.extensions.setClickListener
import com.symerex.passobank.UI.utils.DialogUtils

/** A QR code with no amount: the payer enters it, then approves the payment. */
class QrAmountFragment : BaseFragment() {

    override fun getLayoutResource(): Int = R.layout.fragment_qr_amount

    override fun initViewsOnCreateView(view: View) {
        super.initViewsOnCreateView(view)
        val amountView = view.findViewById<EditText>(R.id.amountView)
        view.findViewById<Button>(R.id.okButton).setClickListener {
            // A comma is accepted as the decimal separator, so "12,5" becomes 12.5; text that
            // still fails to parse gives null and is rejected.
            val amount = amountView.text.toString().replace(',', '.').toDoubleOrNull()
            if (amount == null || amount <= 0) {
                DialogUtils.handleError(context, getString(R.string.qr_enter_amount))
                return@setClickListener
            }
            val bundle = requireArguments()
            // The amount is stored through Double.toString, so "12,50" arrives as "12.5". The
            // false flag tells the next screen that the amount was typed, not read from the code.
            bundle.putString("QR_PAYMENT_AMOUNT", amount.toString())
            bundle.putBoolean("IS_AMOUNT_FROM_QR_CODE", false)
            navigationManager.nextFragment(R.id.action_to_qrApproveTransactionFragment, bundle)
        }
    }
}
