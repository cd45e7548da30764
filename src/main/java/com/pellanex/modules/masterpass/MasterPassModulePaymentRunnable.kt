/*
 * Captures a full set of payment arguments and a React Native promise so that a later run()
 * forwards them, unchanged and in the same order, to MasterPassModule.runLambda. Being a Runnable,
 * it can be posted to whatever thread or handler the caller chooses.
 */
package com.pellanex.modules.masterpass

import android.app.Activity
import com.facebook.react.bridge.Promise
import com.mirovia.turkiye.MasterPass
import com.mirovia.turkiye.enums.MPCurrencyCode
import com.mirovia.turkiye.enums.PaymentType

class MasterPassModulePaymentRunnable(
    val flag: Boolean,
    val module: MasterPassModule,
    val activity: Activity,
    val text1: String,
    val text2: String,
    val text3: String,
    val text4: String,
    val masterPass: MasterPass,
    val text5: String,
    val text6: String,
    val text7: String,
    val text8: String,
    val text9: String,
    val text10: String,
    val currencyCode: MPCurrencyCode,
    val paymentType: PaymentType,
    val text11: String,
    val number: Int,
    val promise: Promise
) : Runnable {

    /**
     * Any result or failure handling happens inside runLambda, which receives the promise along
     * with the other arguments.
     */
    override fun run() {
        MasterPassModule.runLambda(
            flag, module, activity, text1, text2, text3, text4, masterPass, text5, text6, text7,
            text8, text9, text10, currencyCode, paymentType, text11, number, promise
        )
    }
}
