/*
 * Robolectric tests of the MasterPass SDK against a local PaymentServer stub. Each test builds a
 * new SDK, calls one operation through a listener made by call, and checks the parsed result, the
 * error code or the state the stub recorded. call implements any listener interface as a dynamic
 * proxy that stores an onSuccess result or an onFailed error in a Got, and waitFor spins the main
 * looper until one arrives. OTP-guarded flows read the code the stub last sent to a number and
 * pass it to verify; verify and resendOtp fail while SessionState.token is empty.
 */
package com.mirovia.turkiye

import android.app.Activity
import android.os.Looper
import android.widget.CheckBox
import com.mirovia.SessionState
import com.mirovia.stubs.Browser
import com.mirovia.stubs.ContactlessCard
import com.mirovia.stubs.PaymentServer
import com.mirovia.turkiye.enums.AccountKeyType
import com.mirovia.turkiye.enums.AuthType
import com.mirovia.turkiye.enums.MPCurrencyCode
import com.mirovia.turkiye.enums.MPError
import com.mirovia.turkiye.enums.Secure3DModel
import com.mirovia.turkiye.listener.AccountAccessRequestListener
import com.mirovia.turkiye.listener.AddCardListener
import com.mirovia.turkiye.listener.AddUserIdListener
import com.mirovia.turkiye.listener.CompleteRegistrationListener
import com.mirovia.turkiye.listener.InitRegisterAndPurchaseListener
import com.mirovia.turkiye.listener.LinkToMerchantListener
import com.mirovia.turkiye.listener.LoanUrlListener
import com.mirovia.turkiye.listener.LoanUrlResponseListener
import com.mirovia.turkiye.listener.MoneySendResponseListener
import com.mirovia.turkiye.listener.MpNfcListener
import com.mirovia.turkiye.listener.PaymentResponseListener
import com.mirovia.turkiye.listener.RecurringOrderDeleteListener
import com.mirovia.turkiye.listener.RecurringOrderListener
import com.mirovia.turkiye.listener.RemoveCardListener
import com.mirovia.turkiye.listener.ResendOtpListener
import com.mirovia.turkiye.listener.Transaction3DListener
import com.mirovia.turkiye.listener.UpdateUserIdListener
import com.mirovia.turkiye.listener.UpdateUserMsisdnListener
import com.mirovia.turkiye.listener.VerifyListener
import com.mirovia.turkiye.models.account.CardResponse
import com.mirovia.turkiye.models.account.GeneralAccountResponse
import com.mirovia.turkiye.models.account.RecurringOrderDeleteResponse
import com.mirovia.turkiye.models.account.RemoveCardResponse
import com.mirovia.turkiye.models.general.MPResponse
import com.mirovia.turkiye.models.loan.LoanResponse
import com.mirovia.turkiye.models.moneysend.RecipientDetail
import com.mirovia.turkiye.models.payment.PaymentResponse
import com.mirovia.turkiye.models.validateflow.VerifyResponse
import com.mirovia.turkiye.mp.MPCard
import com.mirovia.turkiye.response.ServiceError
import com.mirovia.turkiye.view.MPText
import com.mirovia.turkiye.view.MPTextType
import com.mirovia.turkiye.view.MPWebView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class MasterPassTest {
    /**
     * A fresh stub for each test instance, closed in tearDown; it records sent codes, payments,
     * money sends, accounts and recurring orders for the assertions.
     */
    private val server = PaymentServer()
    private val logs = mutableListOf<String>()
    private val sdk = run {
        SessionState.token = "" // a new process: no step from an earlier test
        // Set before construction so the constructor's own log lines land in logs, which the first
        // test checks.
        MasterPass.logs = { logs += it }
        // The merchant id and the stub's base URL given here are read back from MasterPass itself
        // in setUpStoresTheConfigurationAndLogs.
        MasterPass(34700001, "TG1", "tr-TR", false, server.baseUrl, "merchant-secret-1")
    }
    private val jwt = "jwt-1"
    /**
     * The MSISDN whose account the tests expect to hold one linked card with the alias
     * Maaş-Kartım.
     */
    private val owner = "905321112233"

    @After
    fun tearDown() = server.close()

    /** What a listener got: the result of onSuccess or the error of onFailed. */
    class Got(var result: Any? = null, var error: ServiceError? = null)

    /** Calls the SDK with a listener of type L and waits for its answer on the main thread. */
    private inline fun <reified L> call(block: (L) -> Unit): Got {
        val got = Got()
        // Implements the listener by reflection: only onSuccess and onFailed are recorded and any
        // other method is ignored. Returning null works only for void or nullable methods; a
        // primitive return type would throw a NullPointerException.
        val listener = Proxy.newProxyInstance(L::class.java.classLoader, arrayOf(L::class.java)) { _, method, args ->
            when (method.name) {
                "onSuccess" -> got.result = (args[0] as MPResponse<*>).result
                "onFailed" -> got.error = args[0] as ServiceError
            }
            null
        } as L
        block(listener)
        // Waits for either answer; a listener that reports only through other methods ends in the
        // ten-second "no answer" failure.
        waitFor { got.result != null || got.error != null }
        return got
    }

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "no answer" }
            // Runs queued main-thread work, where listener answers are delivered, then sleeps five
            // milliseconds before polling again.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    /**
     * A real MPText carrying a type, because the SDK checks field types: a CVV field passed as the
     * OTP gives WrongEditTextType.
     */
    private fun text(value: String, type: MPTextType) = MPText(RuntimeEnvironment.getApplication()).apply {
        setText(value)
        this.type = type
    }

    /**
     * Defaults describe a card the tests expect to pass every local check; each failure case below
     * changes one argument.
     */
    private fun card(number: String = "5890040000000016", date: String = "11/31", cvv: String = "321", ticked: Boolean = true) =
        MPCard(text(number, MPTextType.CARD_NUMBER), text(cvv, MPTextType.CVV), date, "Ali Veli",
            CheckBox(RuntimeEnvironment.getApplication()).apply { isChecked = ticked })

    /**
     * The default code is evaluated at each call, so it is always the latest one the stub sent to
     * that number.
     */
    private fun verify(msisdn: String, code: String = server.lastCodeSentTo(msisdn)) =
        call<VerifyListener> { sdk.verify(jwt, text(code, MPTextType.OTP), it) }

    /**
     * Lists the account's cards, looked up by MSISDN; the default account is the owner's.
     */
    private fun cards(accountKey: String = owner) =
        call<AccountAccessRequestListener> { sdk.accountAccess(jwt, accountKey, AccountKeyType.MSISDN, null, it) }

    @Test
    fun setUpStoresTheConfigurationAndLogs() {
        assertEquals(34700001L, MasterPass.merchantId)
        assertEquals(server.baseUrl, MasterPass.baseUrl)
        assertTrue(logs.any { "initialized" in it })
    }

    @Test
    fun accountAccessListsTheCardsOrTellsWhyNot() {
        // Success results arrive as the response model inside MPResponse; card numbers come back
        // masked, showing the first six and last four digits.
        val account = cards().result as CardResponse
        assertEquals("Maaş-Kartım", account.cards!!.single().cardAlias)
        assertEquals("540667******0009", account.cards!!.single().maskedCardNumber)
        assertTrue(account.accountInformation!!.isAccountLinked)
        // Server refusals carry their reason in exceptionResponse.code, while local checks set
        // responseCode to an MPError.
        assertEquals("ACCOUNT_NOT_LINKED_TO_MERCHANT", cards("905339998877").error!!.exceptionResponse!!.code)
        assertEquals("ACCOUNT_NOT_FOUND", cards("900000000000").error!!.exceptionResponse!!.code)
    }

    @Test
    fun addCardWithOtpThenCompleteRegistrationListsIt() {
        // Adding a card answers 5001; after the OTP verify, completeRegistration answers 0000 and
        // the card shows up masked.
        val added = call<AddCardListener> {
            sdk.addCard(jwt, "905550001122", AccountKeyType.MSISDN, card = card(), cardAlias = "Yeni", addCardListener = it)
        }.result as com.mirovia.turkiye.models.account.GeneralAccountResponseWith3D
        assertEquals("5001", added.responseCode)
        assertTrue((verify("905550001122").result as VerifyResponse).isVerified)
        val done = call<CompleteRegistrationListener> { sdk.completeRegistration(jwt, "905550001122", "Yeni", completeRegistrationListener = it) }
        assertEquals("0000", (done.result as GeneralAccountResponse).responseCode)
        assertEquals("589004******0016", (cards("905550001122").result as CardResponse).cards!!.single().maskedCardNumber)
    }

    @Test
    fun wrongOtpIsRefusedAndResendSendsANewCode() {
        call<AddCardListener> { sdk.addCard(jwt, "905550001122", card = card(), addCardListener = it) }
        // The first code sent to the number, kept to show that a resend invalidates it.
        val first = server.lastCodeSentTo("905550001122")
        assertEquals("OTP_WRONG", verify("905550001122", "000000").error!!.exceptionResponse!!.code)
        val resent = call<ResendOtpListener> { sdk.resendOtp(jwt, it) }.result as GeneralAccountResponse
        assertEquals("5001", resent.responseCode)
        val second = server.lastCodeSentTo("905550001122")
        // A resend must produce a different code, and the old one is then refused like any wrong
        // code.
        assertTrue(first != second)
        assertEquals("OTP_WRONG", verify("905550001122", first).error!!.exceptionResponse!!.code)
        assertTrue((verify("905550001122").result as VerifyResponse).isVerified)
    }

    @Test
    fun cardChecksFailBeforeAnythingIsSent() {
        // Local failures come back in responseCode; each call changes one card field from the
        // passing defaults, and both an impossible month and an expired date give WrongExpiryDate.
        fun failure(card: MPCard) = call<AddCardListener> { sdk.addCard(jwt, owner, card = card, addCardListener = it) }.error!!.responseCode
        assertEquals(MPError.CardNoWrong, failure(card(number = "5890040000000017")))
        assertEquals(MPError.WrongExpiryDate, failure(card(date = "13/30")))
        assertEquals(MPError.WrongExpiryDate, failure(card(date = "01/20")))
        assertEquals(MPError.CvvInvalid, failure(card(cvv = "12")))
        assertEquals(MPError.CheckboxNotSelected, failure(card(ticked = false)))
        val direct = call<PaymentResponseListener> { sdk.directPayment(jwt, card = card(number = "1234"), amount = "10", directPaymentListener = it) }
        assertEquals(MPError.CardNoWrong, direct.error!!.responseCode)
        // Proves the checks ran before any request: the stub recorded no code and no payment.
        assertTrue(server.sentCodes.isEmpty() && server.payments.isEmpty())
    }

    @Test
    fun otpChecksFailBeforeAnythingIsSent() {
        // With SessionState.token empty there is no pending step, so verify and resendOtp fail at
        // once with TokenIsEmpty.
        assertEquals(MPError.TokenIsEmpty, verify(owner, "123456").error!!.responseCode)
        assertEquals(MPError.TokenIsEmpty, call<ResendOtpListener> { sdk.resendOtp(jwt, it) }.error!!.responseCode)
        // A token set by hand gets past that check, so the field type and the code format are
        // tested next.
        SessionState.token = "T1"
        val wrongType = call<VerifyListener> { sdk.verify(jwt, text("123456", MPTextType.CVV), it) }
        assertEquals(MPError.WrongEditTextType, wrongType.error!!.responseCode)
        assertEquals(MPError.WrongOtpFormat, verify(owner, "12").error!!.responseCode)
    }

    @Test
    fun linkToMerchantAfterOtp() {
        // Linking an account to the merchant also answers 5001, and its card, Bonus, is expected
        // to appear after verify.
        val link = call<LinkToMerchantListener> { sdk.linkToMerchant(jwt, "905339998877", it) }.result
        assertEquals("5001", (link as com.mirovia.turkiye.models.account.LinkToMerchantResponse).responseCode)
        verify("905339998877")
        assertEquals("Bonus", (cards("905339998877").result as CardResponse).cards!!.single().cardAlias)
    }

    @Test
    fun userIdAndMsisdnChanges() {
        // updateUserId swaps the stored id; addUserId with an old id that no longer matches is
        // refused with USER_ID_MISMATCH.
        assertEquals("0000", (call<UpdateUserIdListener> { sdk.updateUserId(jwt, owner, "user-1", "user-9", it) }.result as GeneralAccountResponse).responseCode)
        assertEquals("user-9", server.accounts[owner]!!.userId)
        assertEquals("USER_ID_MISMATCH", call<AddUserIdListener> { sdk.addUserId(jwt, owner, "user-1", "user-3", it) }.error!!.exceptionResponse!!.code)
        // The account's MSISDN changes to the new number, which comes first in the call.
        call<UpdateUserMsisdnListener> { sdk.updateUserMsisdn(jwt, "905321110000", owner, it) }
        assertEquals("905321110000", server.accounts[owner]!!.msisdn)
    }

    @Test
    fun removeCard() {
        // Removing by alias returns a reference number and leaves the account with no cards.
        assertTrue((call<RemoveCardListener> { sdk.removeCard(jwt, owner, "Maaş-Kartım", it) }.result as RemoveCardResponse).refNo != null)
        assertTrue((cards().result as CardResponse).cards!!.isEmpty())
    }

    @Test
    fun paymentWithASavedCard() {
        val paid = call<PaymentResponseListener> {
            // Full positional call, with a CVV field, the card alias and the owner's account.
            sdk.payment(jwt, "RRN1", text("123", MPTextType.CVV), "Maaş-Kartım", owner, "25.00", "O1", MPCurrencyCode.TRY, paymentListener = it)
        }.result as PaymentResponse
        assertEquals("0000", paid.responseCode)
        assertEquals("PAID", server.payments.single().state)
        // Named arguments leave the rest at their defaults; the wrong CVV is refused by the stub,
        // not by a local check.
        val wrongCvv = call<PaymentResponseListener> { sdk.payment(jwt, cvv = text("999", MPTextType.CVV), cardAlias = "Maaş-Kartım", accountKey = owner, paymentListener = it) }
        assertEquals("CVV_WRONG", wrongCvv.error!!.exceptionResponse!!.code)
    }

    @Test
    fun directPayment() {
        val paid = call<PaymentResponseListener> {
            sdk.directPayment(jwt, card = card(), amount = "12.50", currencyCode = MPCurrencyCode.TRY, secure3DModel = Secure3DModel.Non_3D, directPaymentListener = it)
        }.result as PaymentResponse
        assertEquals("0000", paid.responseCode)
        // Direct payment sends the raw card number and CVV, which the stub records.
        assertEquals("5890040000000016", server.payments.single().card.number)
        assertEquals("321", server.payments.single().card.cvv)
    }

    @Test
    fun registerAndPurchaseAfterOtp() {
        // Registering a card while paying answers 5001; a single verify then completes both,
        // leaving a PAID payment and a second card.
        val started = call<InitRegisterAndPurchaseListener> {
            sdk.registerAndPurchase(jwt, card(), "Yeni", accountKey = owner, amount = "40", currencyCode = MPCurrencyCode.TRY, initRegisterAndPurchaseListener = it)
        }.result as com.mirovia.turkiye.models.payment.RegisterAndPurchaseResponse
        assertEquals("5001", started.responseCode)
        verify(owner)
        assertEquals("PAID", server.payments.single().state)
        assertEquals(2, (cards().result as CardResponse).cards!!.size)
    }

    @Test
    fun qrPayment() {
        val paid = call<PaymentResponseListener> {
            sdk.qrPayment(jwt, cvv = null, cardAlias = "Maaş-Kartım", accountKey = owner, amount = "7", merchantIdQR = 42, paymentListener = it)
        }.result as PaymentResponse
        assertEquals("0000", paid.responseCode)
    }

    @Test
    fun moneySendWithoutCvvSendsNone() {
        val sent = call<MoneySendResponseListener> {
            sdk.moneySend(jwt, "user-1", "user-2", null, owner, "100", recipientDetail = RecipientDetail("Annem", "Fatma"), moneySendResponseListener = it)
        }.result as PaymentResponse
        assertEquals("0000", sent.responseCode)
        // A null CVV leaves the Cvv key out of the recorded request instead of sending it empty or
        // null.
        assertFalse(server.moneySends.single().has("Cvv"))
    }

    @Test
    fun loanUrlAndItsPage() {
        val loan = call<LoanUrlResponseListener> { sdk.creditLoanUrl(jwt, accountKey = owner, amount = "5000", currencyCode = MPCurrencyCode.TRY, loanUrlResponseListener = it) }
        assertTrue((loan.result as LoanResponse).urlIFrame.startsWith(server.baseUrl))
        val view = MPWebView(RuntimeEnvironment.getApplication())
        var code: String? = null
        // Loads the validation page into the MPWebView; whichever callback fires stores its code
        // or message in code.
        sdk.startLoanUrlValidation(jwt, "https://shop.example/loan", view, object : LoanUrlListener {
            override fun onSuccess(serviceResponse: com.mirovia.turkiye.response.ServiceResponse?) { code = serviceResponse?.responseCode }
            override fun onServiceError(serviceError: ServiceError?) { code = serviceError?.exceptionResponse?.code }
            override fun onInternalError(message: String?) { code = message }
        })
        // Browser simulates the user pressing the confirm control on that page, after which the
        // success code 0000 is expected.
        Browser.click(view, "confirm")
        assertEquals("0000", code)
    }

    @Test
    fun threeDSecurePageCompletesThePaymentOrIsCancelled() {
        fun pay3d() = call<PaymentResponseListener> {
            // A test-only 3D Secure payment, answered 5010 before the page step.
            sdk.payment(jwt, cvv = null, cardAlias = "Maaş-Kartım", accountKey = owner, amount = "99", secure3DModel = Secure3DModel.Secure_3D_ONLY_TEST, paymentListener = it)
        }.result as PaymentResponse
        // Collects what each callback receives, so one list shows either the success token or the
        // error name.
        val results = mutableListOf<String?>()
        val listener = object : Transaction3DListener {
            override fun onSuccess(validateTransaction3DResult: com.mirovia.turkiye.results.ValidateTransaction3DResult?) { results += validateTransaction3DResult?.token }
            override fun onServiceResponse(serviceResponse: com.mirovia.turkiye.response.ServiceResponse?) { results += serviceResponse?.responseCode }
            override fun onServiceError(serviceError: ServiceError?) { results += serviceError?.responseCode?.name }
            override fun onInternalError(message: String?) { results += message }
        }
        val payment = pay3d()
        assertEquals("5010", payment.responseCode)
        val view = MPWebView(RuntimeEnvironment.getApplication())
        sdk.start3DValidation(jwt, view, "https://shop.example/3ds", listener)
        Browser.click(view, "confirm")
        // Confirming is expected to deliver the payment's token through onSuccess and to mark the
        // payment PAID.
        assertEquals(listOf(payment.token), results)
        assertEquals("PAID", server.payments.single().state)
        // A second payment on the same view, this time cancelled, ends in onServiceError with
        // Validation3dError.
        pay3d()
        sdk.start3DValidation(jwt, view, "https://shop.example/3ds", listener)
        Browser.click(view, "cancel")
        assertEquals(MPError.Validation3dError.name, results.last())
    }

    @Test
    fun recurringOrderRegisterUpdateDelete() {
        val register = call<RecurringOrderListener> {
            // Registers a recurring order for product P1 on the saved card; a second registration
            // for the same product is refused with ORDER_EXISTS.
            sdk.recurringOrderRegister(jwt, owner, "Maaş-Kartım", "P1", "300", "12/27", AuthType.NONE, "R1", it)
        }.result as GeneralAccountResponse
        assertEquals("0000", register.responseCode)
        assertEquals("ORDER_EXISTS", call<RecurringOrderListener> { sdk.recurringOrderRegister(jwt, owner, "Maaş-Kartım", "P1", recurringOrderListener = it) }.error!!.exceptionResponse!!.code)
        call<RecurringOrderListener> { sdk.recurringOrderUpdate(jwt, owner, "500", productId = "P1", recurringOrderListener = it) }
        // The stub keys orders by account and product, and the update sets amountLimit to 500.
        assertEquals("500", server.recurringOrders[owner to "P1"]!!["amountLimit"].asString)
        val deleted = call<RecurringOrderDeleteListener> { sdk.recurringOrderDelete(jwt, accountKey = owner, productId = "P1", recurringOrderDeleteListener = it) }
        // Deleting returns the masked number of the card the order used and empties the stub's
        // orders.
        assertEquals("540667******0009", (deleted.result as RecurringOrderDeleteResponse).maskedAccountNo)
        assertTrue(server.recurringOrders.isEmpty())
    }

    @Test
    @Config(shadows = [ContactlessCard::class])
    fun readsACardByNfcAndStops() {
        // Runs under the ContactlessCard shadow, which the test drives to switch NFC on and to tap
        // a card.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        ContactlessCard.nfcOn(activity)
        var read: String? = null
        sdk.readNfc(activity, object : MpNfcListener {
            override fun onSuccess(cardNumber: String, expiryDate: String) { read = "$cardNumber $expiryDate" }
            override fun onFailed(message: String) { read = message }
        })
        // The tap is expected to call onSuccess with the card number and expiry, joined here with
        // a space.
        ContactlessCard.tap(activity)
        assertEquals("5406670000000009 12/30", read)
        sdk.stopNfc()
        // After stopNfc the adapter must have left reader mode.
        assertFalse(shadowOf(android.nfc.NfcAdapter.getDefaultAdapter(activity)).isInReaderMode)
    }
}
