/*
 * Declares the Retrofit POST endpoints for a credit application: QR pre-approved applications,
 * payment plan calculation, period and campaign interval lists, application validation and
 * application start. Each method returns a Call that does nothing until the caller executes or
 * enqueues it. All paths except the QR one end in the webcredit segment.
 */
package com.symerex.passobank.Feature.CardApplication.api

import com.symerex.passobank.Feature.Core.Model.CreditCampaignIntervalListResponse
import com.symerex.passobank.Feature.Core.Model.PeriodListResponse
import com.symerex.passobank.Feature.Core.Model.WebCreditCalculationRequest
import com.symerex.passobank.Feature.Core.Model.WebCreditPeriodRequest
import com.symerex.passobank.Feature.Core.Model.WebCreditPlanResponse
import com.symerex.passobank.Feature.Core.Model.WebCreditValidateAppResponse
import com.symerex.passobank.Feature.Core.Model.WebCreditValidateApplicationRequest
import com.symerex.passobank.Feature.FormEngine.entities.BaseARM
import com.symerex.passobank.Feature.Qr.api.model.CreditPreApprovedApplicationRequest
import com.symerex.passobank.Feature.Qr.api.model.CreditPreApprovedApplicationResponse

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface CreditApplication {

    /**
     * This endpoint sits under the qrcode path and uses request and response models from the Qr
     * feature, unlike the rest of this interface.
     */
    @POST("qrcode/creditpreapprovedapplication")
    fun creditPreApprovedApplication(@Body body: CreditPreApprovedApplicationRequest): Call<CreditPreApprovedApplicationResponse>

    @POST("paymentplan/getcalculation/webcredit")
    fun getCalculationCredit(@Body req: WebCreditCalculationRequest): Call<WebCreditPlanResponse>

    @POST("credit/getperiodlist/webcredit")
    fun getPeriodList(@Body req: WebCreditPeriodRequest): Call<PeriodListResponse>

    @POST("credit/getcreditcampaignintervallist/webcredit")
    fun getCreditCampaignIntervallist(): Call<CreditCampaignIntervalListResponse>

    @POST("credit/validatecreditapplication/webcredit")
    fun getValidateApp(@Body req: WebCreditValidateApplicationRequest): Call<WebCreditValidateAppResponse>

    /**
     * Returns the generic BaseARM entity from the form engine package rather than a
     * credit-specific response type, and also posts an empty body.
     */
    @POST("credit/appstart/webcredit")
    fun getWebCredits(): Call<BaseARM>


}
