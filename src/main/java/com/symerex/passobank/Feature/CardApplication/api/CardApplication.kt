/*
 * Declares the Retrofit POST endpoints for cards: card lists and balances, credit card detail,
 * transactions, statements and installments, Visa payment and orders, top-up and stored cards.
 * Each method only builds a Call, and nothing is sent until the caller executes or enqueues it.
 * Several endpoints share request types, so one request model can drive more than one screen's
 * query.
 */
package com.symerex.passobank.Feature.CardApplication.api

import com.symerex.passobank.Feature.Core.Model.Card
import com.symerex.passobank.Feature.Core.Model.CardInfoRequest
import com.symerex.passobank.Feature.Core.Model.CardInfoResponse
import com.symerex.passobank.Feature.Core.Model.CreditCardInfoResponse
import com.symerex.passobank.Feature.Core.Model.CreditCardRequest
import com.symerex.passobank.Feature.Core.Model.CreditCardTransactionResponse
import com.symerex.passobank.Feature.Core.Model.MakeExpenseInstallmentRequest
import com.symerex.passobank.Feature.Core.Model.MakeExpenseInstallmentResponse
import com.symerex.passobank.Feature.Core.Model.MakeExpenseInstallmentSimulateRequest
import com.symerex.passobank.Feature.Core.Model.MakeExpenseInstallmentSimulateResponse
import com.symerex.passobank.Feature.Core.Model.PendingProvisionsResponse
import com.symerex.passobank.Feature.Core.Model.SavedCardDeleteResponse
import com.symerex.passobank.Feature.Core.Model.SavedCardResponse
import com.symerex.passobank.Feature.Core.Model.SavedCardStorageResponse
import com.symerex.passobank.Feature.Core.Model.StatementInfo
import com.symerex.passobank.Feature.Core.Model.StatementTransactionRequest
import com.symerex.passobank.Feature.Core.Model.TopupRequest
import com.symerex.passobank.Feature.Core.Model.TransactionRequest
import com.symerex.passobank.Feature.Core.Model.TransactionResponse
import com.symerex.passobank.Feature.Core.Model.TransactionsInfo
import com.symerex.passobank.Feature.Core.Model.VisaRequest
import com.symerex.passobank.Feature.Core.Model.VisaResponse
import com.symerex.passobank.Feature.Topup.model.VisaOrderGetRequest
import com.symerex.passobank.Feature.Topup.model.VisaOrderGetResponse
import com.symerex.passobank.Feature.Topup.model.VisaOrderSaveRequest
import com.symerex.passobank.Feature.Topup.model.VisaOrderSaveResponse
import com.google.gson.JsonObject

import java.util.ArrayList

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

interface CardApplication {

    /**
     * Kotlin fills the default at the call site, so calling listCards() with no argument posts an
     * empty JSON object.
     */
    @POST("cards/listcards")
    fun listCards(
        @Body body: JsonObject = JsonObject()
    ): Call<List<Card>>

    @POST("card/bankcarddetailtransaction")
    fun getCardInfo(@Body body: CardInfoRequest): Call<CardInfoResponse>

    /**
     * The card number is the whole request body rather than a field inside an object.
     */
    @POST("debitcard/accountbalance")
    fun getDebitCardInfo(@Body cardNo: String): Call<CardInfoResponse>

    /**
     * Detail, cycle transactions and statements all take the same CreditCardRequest, so one
     * request instance can serve all three calls.
     */
    @POST("creditcard/detail")
    fun getCreditCardInfo(@Body body: CreditCardRequest): Call<CreditCardInfoResponse>

    @POST("creditcard/transactions")
    fun getCycleTransactions(@Body body: CreditCardRequest): Call<CreditCardTransactionResponse>

    /**
     * Pending provisions reuse the TransactionRequest type used by the transaction-list endpoints.
     */
    @POST("creditcard/pendingprovisions")
    fun getPendingProvisions(@Body req: TransactionRequest): Call<PendingProvisionsResponse>

    /**
     * The simulate endpoint below is a separate call with its own request and response types. This
     * method does not call it.
     */
    @POST("creditcard/makeexpenseinstallment")
    fun getCreditCardMakeInstallment(@Body req: MakeExpenseInstallmentRequest): Call<MakeExpenseInstallmentResponse>

    @POST("creditcard/makeexpenseinstallmentsimulate")
    fun getCreditCardMakeInstallmentSimulate(@Body req: MakeExpenseInstallmentSimulateRequest): Call<MakeExpenseInstallmentSimulateResponse>

    /**
     * The EMV and debit card transaction lists take the same request and response types and differ
     * only in path.
     */
    @POST("emv/transactionlist")
    fun getTransactionList(@Body body: TransactionRequest): Call<TransactionResponse>

    @POST("card/transactionlist")
    fun getDebitTransactionList(@Body body: TransactionRequest): Call<TransactionResponse>

    @POST("creditcard/statements")
    fun getStatement(@Body req: CreditCardRequest): Call<StatementInfo>

    /**
     * Statement transactions return TransactionsInfo, not the TransactionResponse of the other
     * transaction lists.
     */
    @POST("creditcard/statementtransactions")
    fun getStatementTransaction(@Body body: StatementTransactionRequest): Call<TransactionsInfo>

    @POST("Visa/ApprovePayment")
    fun visa(@Body pojo: VisaRequest): Call<VisaResponse>

    /**
     * topup and topupJson post to the same endpoint; one sends the typed request and the other a
     * free-form JSON object. Both return the raw body without parsing it.
     */
    @POST("Home/posformnew")
    fun topup(@Body body: TopupRequest): Call<ResponseBody>

    @POST("Home/posformnew")
    fun topupJson(@Body body: JsonObject): Call<ResponseBody>

    /**
     * Saving and fetching a Visa order use the request and response models from the Topup feature.
     */
    @POST("visa/saveorder")
    fun saveVisaOrder(@Body pojo: VisaOrderSaveRequest): Call<VisaOrderSaveResponse>

    @POST("visa/getorder")
    fun getVisaOrder(@Body req: VisaOrderGetRequest): Call<VisaOrderGetResponse>

    @POST("storedcards/getstoredcards")
    fun getSavedCards(): Call<ArrayList<SavedCardResponse>>

    /**
     * Like getSavedCards, this POST carries no parameters and sends an empty body.
     */
    @POST("storedcards/save")
    fun saveStoredCard(): Call<SavedCardStorageResponse>

    /**
     * The token goes in the URL as the Token query parameter and is URL-encoded by Retrofit, not
     * placed in the body.
     */
    @POST("storedcards/deletestoredcard")
    fun deleteSavedCard(@Query("Token") token: String): Call<SavedCardDeleteResponse>

}
