/*
 * Runs the credit option dialog. show builds a dialog with three buttons, hides the spot-credit
 * button and starts the pre-approved credit query, with this object as the IServiceResult.
 * onSuccess stores the offer, rewrites the message with its amount and reveals the button. onError
 * replaces the message with the service's error text or a default one.
 */
package com.symerex.passobank.Feature.Credit.view

import android.content.Context
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.symerex.passobank.Feature.Core.interfaces.IServiceResult
import com.symerex.passobank.Feature.Credit.interfaces.CreditOptionListener
import com.symerex.passobank.Feature.Credit.viewmodel.SpotCreditViewModel
import com.symerex.passobank.Feature.Qr.api.model.CreditPreApprovedApplicationRequest
import com.symerex.passobank.Feature.Qr.api.model.CreditPreApprovedApplicationResponse
import com.symerex.passobank.Network.Client.Models.Errors.ApiError

/**
 * Offers the credit options: the user's spot (pre-approved) credit, asked for while the dialog
 * shows, the credit page for more credit, or cancel. The spot choice shows only once an offer came.
 */
class CreditOptionDialog(private val context: Context) : IServiceResult<CreditPreApprovedApplicationResponse> {
    /**
     * When no listener is set, each button only closes the dialog.
     */
    private var listener: CreditOptionListener? = null
    private var dialog: AlertDialog? = null
    /**
     * Stays null until onSuccess; the positive button reads it, so that button does nothing before
     * an offer arrives.
     */
    private var spotCredit: CreditPreApprovedApplicationResponse? = null

    fun setOptionListener(listener: CreditOptionListener) {
        this.listener = listener
    }

    fun show() {
        // Since the dialog cannot be cancelled, back presses and outside touches do not close it,
        // so the flow ends only through one of the three buttons.
        dialog = AlertDialog.Builder(context)
            .setTitle("Kredi seçenekleri")
            .setMessage("Size özel hazır kredi teklifi sorgulanıyor.")
            .setCancelable(false)
            .setPositiveButton("Hazır Krediyi Kullan") { _, _ -> spotCredit?.let { listener?.onSpotCreditSelected(it) } }
            .setNeutralButton("Daha fazla kredi") { _, _ -> listener?.onMoreCreditSelected() }
            .setNegativeButton("Vazgeç") { _, _ -> listener?.onCancelled() }
            .show()
        // getButton returns a button only after show(), so the button is hidden here; it stays
        // hidden until onSuccess.
        dialog?.getButton(DialogInterface.BUTTON_POSITIVE)?.visibility = View.GONE
        // The query starts after `dialog` is assigned, so onSuccess and onError always find the
        // dialog they update.
        SpotCreditViewModel(this).creditPreApprovedApplication(CreditPreApprovedApplicationRequest())
    }

    override fun onSuccess(response: CreditPreApprovedApplicationResponse) {
        spotCredit = response
        // For example, a creditAmount of 5000 gives "5000 TL tutarında hazır krediniz var.".
        dialog?.setMessage("${response.creditAmount} TL tutarında hazır krediniz var.")
        dialog?.getButton(DialogInterface.BUTTON_POSITIVE)?.visibility = View.VISIBLE
    }

    override fun onError(error: ApiError) {
        // The positive button stays hidden, which leaves only more credit or cancel.
        dialog?.setMessage(error.error.errorMessage ?: "Size özel hazır kredi teklifi bulunmamaktadır.")
    }
}
