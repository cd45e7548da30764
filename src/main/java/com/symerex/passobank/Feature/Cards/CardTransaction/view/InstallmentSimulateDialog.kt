/*
 * Shows a full-screen dialog with a simulated installment plan. onCreate binds the views, then
 * callers pass a simulation response to updateInstallmentInformation, which fills the monthly
 * amount, fee, total and rate text. The dialog must be created (for example by show) before that
 * update, because the views are only bound during creation.
 */
package com.symerex.passobank.Feature.Cards.CardTransaction.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton

import com.symerex.passobank.Feature.Cards.CardTransaction.viewmodel.InstallmentViewModel
import com.symerex.passobank.Feature.Core.Model.MakeExpenseInstallmentSimulateResponse
import com.symerex.passobank.R
import com.symerex.passobank.UI.components.ABPickerDialog
import com.symerex.passobank.UI.core.extensions.convertToMoney

class InstallmentSimulateDialog(context: Context) : Dialog(context,
    R.style.FullScreenDialog), View.OnClickListener {

    /**
     * These lateinit views are assigned only in onCreate, so reading them before the dialog is
     * created throws UninitializedPropertyAccessException.
     */
    lateinit var picker: ABPickerDialog
    lateinit var installmentAmountTextView: TextView
    lateinit var installmentRateAmountTextView: TextView
    lateinit var installmentFeeAmountTextView: TextView
    lateinit var installmentTotalAmountTextView: TextView
    lateinit var agreeButton: AppCompatButton
    lateinit var disagreeButton: AppCompatButton
    lateinit var progressBar: ProgressBar
    private lateinit var installmentViewModel : InstallmentViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        super.setContentView(R.layout.dialog_installment_simulate)

        // Touching outside does not dismiss the dialog, so the user has to leave through the
        // dialog's own controls or Back.
        setCanceledOnTouchOutside(false)
        if (window != null) {
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        picker = findViewById(R.id.installmentCountPicker)
        picker.setHintText("")
        // hintView is looked up inside the picker's own layout, so its hint text is cleared and
        // coloured black.
        picker.findViewById<TextView>(R.id.hintView).setTextColor(Color.BLACK)

        installmentAmountTextView = findViewById(R.id.installmentAmountTextView)
        installmentRateAmountTextView = findViewById(R.id.installmentRateAmountTextView)
        installmentFeeAmountTextView = findViewById(R.id.installmentFeeAmountTextView)
        installmentTotalAmountTextView = findViewById(R.id.installmentTotalAmountTextView)

        agreeButton = findViewById(R.id.installmentAgreeButton)
        disagreeButton = findViewById(R.id.installmentDisagreeButton)

        progressBar = findViewById(R.id.loadingProgressBar)

        // This runs after the transparent drawable set above, and the last background set is the
        // one that shows.
        window?.setBackgroundDrawableResource(R.color.dialog_transparent_bg)

    }

    override fun onClick(v: View?) {

    }

    /**
     * Call this only after onCreate has bound the views.
     */
    fun updateInstallmentInformation(model : MakeExpenseInstallmentSimulateResponse){
        installmentAmountTextView.text =  "${model.installmentAmount.convertToMoney()}"
        installmentFeeAmountTextView.text =  "${model.installmentFee.convertToMoney()}"

        // The interest rate arrives as a fraction and is shown as a percentage
        val rateText = String.format("%.2f", model.interestRate.toDouble() * 100)

        // The rate is formatted with the default locale. For example, 0.0125 becomes "1.25" and is
        // shown as "%1.25", while some locales use a comma instead of the dot.
        installmentRateAmountTextView.text =  "%"+ rateText
        installmentTotalAmountTextView.text =  "${model.totalAmount.convertToMoney()}"
    }


}
