/*
 * Checks the payment type, compares the card limit with the amount, and asks for confirmation in
 * one of two dialogs. Both confirm buttons call the fragment's callQRPaymentRequest. Both cancel
 * buttons only dismiss the dialog.
 */
package com.symerex.passobank.Feature.Qr.view

import android.view.View
import com.symerex.passobank.UI.core.extensions.convertToMoney
import com.symerex.passobank.UI.utils.DialogUtils

/** The OK button: the payment is sent once the user confirms it. */
internal class QrApproveTransactionOkClick(val fragment: QrApproveTransactionFragment) : (View) -> Unit {
    override fun invoke(view: View) {
        val context = fragment.context ?: return
        if (fragment.selectedPaymentType == null) {
            DialogUtils.showDialog(context, "Ödeme tipi alınamadı.", null, QrApproveTransactionNoPaymentTypeClose(this))
            return
        }
        val amount = fragment.qrPaymentAmount.toDouble().convertToMoney()
        // A card with no limit counts as 0.0, so any positive amount gets the low-balance wording.
        // A limit exactly equal to the amount counts as enough.
        if ((fragment.card?.cardAvailableLimit ?: 0.0) >= fragment.qrPaymentAmount.toDouble())
            DialogUtils.showTwoButtonsDialog(context, "${fragment.companyName} alıcısına $amount ödeme yapılacaktır. Onaylıyor musunuz?", "Evet", "Vazgeç",
                QrApproveTransactionPayConfirm(this), QrApproveTransactionPayCancel)
        else
            DialogUtils.showTwoButtonsDialog(context, "Kart bakiyeniz yetersiz olabilir. ${fragment.companyName} alıcısına $amount ödeme yapılsın mı?", "Evet", "Vazgeç",
                QrApproveTransactionLowBalancePayConfirm(this), QrApproveTransactionLowBalancePayCancel)
    }
}
