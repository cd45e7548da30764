package com.symerex.passobank.Feature.Credit.view

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.symerex.passobank.Feature.Core.interfaces.IServiceResult
import com.symerex.passobank.Feature.Credit.interfaces.CreditOptionListener
import com.symerex.passobank.Feature.Credit.viewmodel.SpotCreditViewModel
import com.symerex.passobank.Feature.Qr.api.model.CreditPreApprovedApplicationRequest
import com.symerex.passobank.Feature.Qr.api.model.CreditPreApprovedApplicationResponse
import com.symerex.passobank.Network.Client.Models.Errors.ApiError

/**
 * Offers the credit options: the user's pre-approved (spot) credit when the bank has one for them,
 * more credit (the credit page), or cancel.
 */
class CreditOptionDialog(private val context: Context) : IServiceResult<CreditPreApprovedApplicationResponse> {
    private var listener: CreditOptionListener? = null
    private val viewModel = SpotCreditViewModel(this)

    fun setOptionListener(listener: CreditOptionListener) {
        this.listener = listener
    }

    /** Asks for the pre-approved offer first; the dialog shows when the answer comes. */
    fun show() {
        viewModel.creditPreApprovedApplication(CreditPreApprovedApplicationRequest())
    }

    override fun onSuccess(response: CreditPreApprovedApplicationResponse) {
        builder("${response.creditAmount} TL tutarındaki hazır kredinizi hemen kullanabilirsiniz.")
            .setPositiveButton("Hemen Kullan") { _, _ -> listener?.onSpotCreditSelected(response) }
            .setNeutralButton("Daha fazla kredi") { _, _ -> listener?.onMoreCreditSelected() }
            .show()
    }

    override fun onError(error: ApiError) {
        builder("Kredi seçenekleri")
            .setPositiveButton("Daha fazla kredi") { _, _ -> listener?.onMoreCreditSelected() }
            .show()
    }

    private fun builder(message: String) = AlertDialog.Builder(context)
        .setMessage(message)
        .setCancelable(false)
        .setNegativeButton("Vazgeç") { _, _ -> listener?.onCancelled() }
}
