/*
 * Reads a serialized WebCreditPlanResponse from the arguments and adds one key-value row per
 * installment to the plan layout, under the payment plan title.
 */
package com.symerex.passobank.Feature.Credit.view

import android.view.View
import android.widget.LinearLayout
import com.symerex.passobank.Feature.Core.Base.BaseFragment
import com.symerex.passobank.Feature.Core.Model.WebCreditPlanResponse
import com.symerex.passobank.R
import com.symerex.passobank.UI.components.ABKeyValueTextView
import com.symerex.passobank.UI.core.extensions.convertToMoney

/** The payment plan of a calculated web credit (CREDIT_PAYMENT_PLAN_KEY): one row a month. */
class PaymentPlanFragment : BaseFragment() {
    override fun getLayoutResource() = R.layout.fragment_payment_plan

    override fun initViewsOnViewCreated(view: View) {
        super.initViewsOnViewCreated(view)
        setToolbarTitle(getString(R.string.payment_plan_title))
        // A missing argument, or one of another type, gives null and no rows, not a crash.
        val plan = arguments?.getSerializable("CREDIT_PAYMENT_PLAN_KEY") as? WebCreditPlanResponse
        val rows = view.findViewById<LinearLayout>(R.id.lyPaymentPlan)
        plan?.paymentPlanList?.forEach { installment ->
            rows.addView(ABKeyValueTextView(requireContext()).apply {
                // For example, installNo 3 with no installDate gives "3. Taksit  ".
                setKey("${installment.installNo}. Taksit  ${installment.installDate ?: ""}")
                // installAmount is text; a value that does not parse as a number leaves the row's
                // value null.
                value = installment.installAmount?.toDoubleOrNull()?.convertToMoney()
                // setPadding takes pixels, so these 12s are not dp.
                setPadding(0, 12, 0, 12)
            })
        }
    }
}
