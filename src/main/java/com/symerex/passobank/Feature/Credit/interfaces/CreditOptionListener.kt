package com.symerex.passobank.Feature.Credit.interfaces

import com.symerex.passobank.Feature.Qr.api.model.CreditPreApprovedApplicationResponse

/** The choice made in the credit option dialog. */
interface CreditOptionListener {
    fun onSpotCreditSelected(spotCredit: CreditPreApprovedApplicationResponse)
    fun onMoreCreditSelected()
    fun onCancelled()
}
