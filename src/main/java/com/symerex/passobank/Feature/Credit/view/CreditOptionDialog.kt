package com.symerex.passobank.Feature.Credit.view

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.symerex.passobank.Feature.Credit.interfaces.CreditOptionListener

/**
 * Offers the credit options. The spot (pre-approved) offer comes with the credit screens (W11);
 * until then the dialog offers the credit page or cancel.
 */
class CreditOptionDialog(private val context: Context) {
    private var listener: CreditOptionListener? = null

    fun setOptionListener(listener: CreditOptionListener) {
        this.listener = listener
    }

    fun show() {
        AlertDialog.Builder(context)
            .setMessage("Kredi seçenekleri")
            .setCancelable(false)
            .setPositiveButton("Daha fazla kredi") { _, _ -> listener?.onMoreCreditSelected() }
            .setNegativeButton("Vazgeç") { _, _ -> listener?.onCancelled() }
            .show()
    }
}
