/*
 * Captures a full set of payment arguments and a React Native promise so that a later run()
 * forwards them, unchanged and in the same order, to MasterPassModule.runPayment. Being a Runnable,
 * it can be posted to whatever thread or handler the caller chooses.
 */
package com.pellanex.modules.masterpass

import android.app.Activity
import com.facebook.react.bridge.Promise
import com.mirovia.turkiye.MasterPass
import com.mirovia.turkiye.enums.MPCurrencyCode
import com.mirovia.turkiye.enums.PaymentType

class MasterPassModulePaymentRunnable(
    val direct: Boolean,
    val module: MasterPassModule,
    val activity: Activity,
    val jToken: String,
    val cardNo: String,
    val cvv: String,
    val expiryDate: String,
    val masterPass: MasterPass,
    val cardHolder: String,
    val cardAlias: String,
    val accountKey: String,
    val amount: String,
    val orderNo: String,
    val rrn: String,
    val currencyCode: MPCurrencyCode,
    val paymentType: PaymentType,
    val secure3DModel: String,
    val installmentCount: Int,
    val promise: Promise
) : Runnable {

    /**
     * Any result or failure handling happens inside runPayment, which receives the promise along
     * with the other arguments.
     */
    override fun run() {
        MasterPassModule.runPayment(
            direct, module, activity, jToken, cardNo, cvv, expiryDate, masterPass, cardHolder, cardAlias, accountKey,
            amount, orderNo, rrn, currencyCode, paymentType, secure3DModel, installmentCount, promise
        )
    }
}
