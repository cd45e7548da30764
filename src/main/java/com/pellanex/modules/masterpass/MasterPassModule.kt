/*
 * The app's React Native module for the MasterPass SDK ("MasterPassModule" in JS). Each method takes
 * the SDK instance that init built (MasterPassManager), turns JS strings into the SDK's views and enums,
 * and hands the SDK one of the callback classes of this package, which settle the promise. The
 * helpers below are what those callbacks call back into: the shared rejection, the raw reply of an
 * operation and what can be recovered from it, and the malformed-host check that triggers the
 * slash-variant retry.
 */
package com.pellanex.modules.masterpass

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.widget.CheckBox
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.mirovia.ServiceClient
import com.mirovia.turkiye.MasterPass
import com.mirovia.turkiye.enums.AccountChangeKind
import com.mirovia.turkiye.enums.AccountKeyType
import com.mirovia.turkiye.enums.AuthType
import com.mirovia.turkiye.enums.MPCurrencyCode
import com.mirovia.turkiye.enums.MPError
import com.mirovia.turkiye.enums.PaymentType
import com.mirovia.turkiye.enums.Secure3DModel
import com.mirovia.turkiye.mp.MPCard
import com.mirovia.turkiye.response.ServiceError
import com.mirovia.turkiye.view.MPText
import com.mirovia.turkiye.view.MPTextType
import com.mirovia.turkiye.view.MPWebView
import java.util.concurrent.atomic.AtomicBoolean

internal fun normalizeBaseUrl(raw: String): String {
    var trimmed = raw.trim()
    if (trimmed.isEmpty()) return trimmed

    // The regex is anchored only at the end, so it removes "http" or "https" glued to the end of
    // the value, as in "hostnamehttps" giving "hostname", and leaves a leading scheme alone.
    val resourceSuffixRegex = Regex("(https?)$", RegexOption.IGNORE_CASE)
    trimmed = trimmed.replace(resourceSuffixRegex, "")

    if (!trimmed.startsWith("http://", ignoreCase = true) &&
        !trimmed.startsWith("https://", ignoreCase = true)) {
        trimmed = "https://$trimmed"
    }

    return trimmed.trimEnd('/')
}

/**
 * Most exposed methods follow one shape. They fetch the SDK through sdk, which settles the promise
 * itself when the SDK is missing, convert the JS strings, and pass a listener built with the
 * promise. Empty JS strings stand for absent optional values and are turned into null with ifEmpty
 * before they reach the SDK.
 */
class MasterPassModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String = "MasterPassModule"

    /** The context the SDK's views are made in: the current Activity, else the application. */
    private val viewContext: Context get() = currentActivity ?: reactApplicationContext

    /**
     * Returns the instance built by init, or rejects with MASTERPASS_NOT_INITIALIZED and returns
     * null. Callers chain with ?. or ?: return, so on that path the SDK call is skipped. The null
     * as Throwable? cast picks the reject overload that takes a throwable.
     */
    private fun sdk(promise: Promise): MasterPass? = MasterPassManager.masterPass().also {
        if (it == null) promise.reject("MASTERPASS_NOT_INITIALIZED", "MasterPass is not initialized", null as Throwable?)
    }

    /**
     * JS numbers cross the bridge as doubles, so merchantId arrives as a Double and toLong drops
     * any fraction: 12345.0 becomes 12345. Any exception thrown while building the SDK rejects
     * with MASTERPASS_INIT_ERROR and the exception's message; success resolves true.
     */
    @ReactMethod
    fun init(merchantId: Double, terminalGroupId: String, language: String, verbose: Boolean, baseUrl: String, secretKey: String, promise: Promise) {
        try {
            MasterPassManager.initMasterPass(merchantId.toLong(), terminalGroupId, language, verbose, baseUrl, secretKey)
            promise.resolve(true)
        } catch (e: Exception) {
            promise.reject("MASTERPASS_INIT_ERROR", e.message, e)
        }
    }

    @ReactMethod
    fun accountAccess(jToken: String, accountKey: String, accountKeyType: String, userId: String, promise: Promise) {
        // The accountKey is also handed to the listener, so it is at hand when the reply arrives;
        // an empty userId is sent as null.
        sdk(promise)?.accountAccess(jToken, accountKey, AccountKeyType.getValueByKey(accountKeyType), userId.ifEmpty { null },
            MasterPassModuleAccountAccessListener(promise, this, accountKey))
    }

    @ReactMethod
    fun addCard(jToken: String, accountKey: String, accountKeyType: String, requestReferenceNumber: String, cardNo: String, cvv: String,
                expiryDate: String, cardHolder: String, termsAccepted: Boolean, cardAlias: String, isMsisdnValidatedByMerchant: Boolean,
                userId: String, authenticationMethod: String, promise: Promise) {
        // The card is assembled from SDK text views made in viewContext, and termsAccepted becomes
        // the checked state of a CheckBox. An empty requestReferenceNumber, cardAlias or userId
        // goes to the SDK as null.
        sdk(promise)?.addCard(jToken, accountKey, AccountKeyType.getValueByKey(accountKeyType), requestReferenceNumber.ifEmpty { null },
            card(viewContext, cardNo, cvv, expiryDate, cardHolder, termsAccepted), cardAlias.ifEmpty { null }, isMsisdnValidatedByMerchant,
            userId.ifEmpty { null }, AuthType.getValueByKey(authenticationMethod), null, MasterPassModuleAddCardListener(promise, this))
    }

    /**
     * Starts the verify flow with retried = false, so one malformed-host retry is still allowed; a
     * null currentActivity is rejected inside executeVerify.
     */
    @ReactMethod
    fun verify(jToken: String, otp: String, promise: Promise) = executeVerify(promise, this, currentActivity, jToken, otp, false)

    @ReactMethod
    fun resendOtp(jToken: String, promise: Promise) {
        sdk(promise)?.resendOtp(jToken, ResendOtpCallback(promise, this))
    }

    @ReactMethod
    fun completeRegistration(jToken: String, accountKey: String, accountAliasName: String, isMsisdnValidatedByMerchant: Boolean,
                             responseToken: String, promise: Promise) {
        // An empty responseToken is passed as null; accountAliasName goes through unchanged, even
        // when empty.
        sdk(promise)?.completeRegistration(jToken, accountKey, accountAliasName, isMsisdnValidatedByMerchant, responseToken.ifEmpty { null },
            MasterPassModuleCompleteRegistrationListener(promise, this))
    }

    @ReactMethod
    fun linkAccountToMerchant(jToken: String, accountKey: String, promise: Promise) {
        // Unlike the other listeners here, this one is built with the promise alone and gets no
        // module.
        sdk(promise)?.linkToMerchant(jToken, accountKey, MasterPassModuleLinkAccountToMerchantListener(promise))
    }

    @ReactMethod
    fun addUserId(jToken: String, accountKey: String, currentUserId: String, newUserId: String, promise: Promise) {
        // Only currentUserId is made nullable here, and newUserId is sent as given; updateUserId
        // below sends both ids unchanged, even when empty.
        sdk(promise)?.addUserId(jToken, accountKey, currentUserId.ifEmpty { null }, newUserId, MasterPassModuleAddUserIdListener(promise, this))
    }

    @ReactMethod
    fun updateUserId(jToken: String, accountKey: String, currentUserId: String, newUserId: String, promise: Promise) {
        sdk(promise)?.updateUserId(jToken, accountKey, currentUserId, newUserId, UpdateUserIdCallback(promise, this))
    }

    @ReactMethod
    fun updateUserMsisdn(jToken: String, newMsisdn: String, accountKey: String, promise: Promise) {
        sdk(promise)?.updateUserMsisdn(jToken, newMsisdn, accountKey, UpdateUserMsisdnCallback(promise, this))
    }

    @ReactMethod
    fun removeCard(jToken: String, accountKey: String, cardAlias: String, promise: Promise) {
        sdk(promise)?.removeCard(jToken, accountKey, cardAlias, RemoveCardCallback(promise, this))
    }

    /** Pays with a saved card (cvv may be empty); secure3DModel empty or a Secure3DModel name. */
    @ReactMethod
    fun payment(jToken: String, cvv: String, cardAlias: String, accountKey: String, amount: String, orderNo: String,
                requestReferenceNo: String, currencyCode: String, paymentType: String, secure3DModel: String, installmentCount: Int,
                promise: Promise) = pay(false, jToken, "", cvv, "", "", cardAlias, accountKey, amount, orderNo, requestReferenceNo,
        currencyCode, paymentType, secure3DModel, installmentCount, promise)

    /** Pays with a card typed in. */
    @ReactMethod
    fun directPayment(jToken: String, cardNo: String, cvv: String, expiryDate: String, cardHolder: String, amount: String, orderNo: String,
                      requestReferenceNo: String, currencyCode: String, paymentType: String, secure3DModel: String, installmentCount: Int,
                      promise: Promise) = pay(true, jToken, cardNo, cvv, expiryDate, cardHolder, "", "", amount, orderNo, requestReferenceNo,
        currencyCode, paymentType, secure3DModel, installmentCount, promise)

    private fun pay(direct: Boolean, jToken: String, cardNo: String, cvv: String, expiryDate: String, cardHolder: String, cardAlias: String,
                    accountKey: String, amount: String, orderNo: String, rrn: String, currencyCode: String, paymentType: String,
                    secure3DModel: String, installmentCount: Int, promise: Promise) {
        // The SDK check runs before the activity check, so an uninitialized SDK reports
        // MASTERPASS_NOT_INITIALIZED even when there is also no activity.
        val masterPass = sdk(promise) ?: return
        // A payment needs a live Activity; with none, the promise is rejected with
        // ACTIVITY_NOT_FOUND and nothing is posted.
        val activity = currentActivity ?: return promise.reject("ACTIVITY_NOT_FOUND", "Activity is null", null as Throwable?)
        // currency and payType are resolved on the calling thread before the runnable is posted to
        // the UI thread: an unknown currencyCode becomes TRY and an unknown paymentType becomes
        // SALE. The other strings, secure3DModel included, travel raw.
        activity.runOnUiThread(MasterPassModulePaymentRunnable(direct, this, activity, jToken, cardNo, cvv, expiryDate, masterPass,
            cardHolder, cardAlias, accountKey, amount, orderNo, rrn, currency(currencyCode), payType(paymentType), secure3DModel,
            installmentCount, promise))
    }

    @ReactMethod
    fun registerAndPurchase(jToken: String, cardNo: String, cvv: String, expiryDate: String, cardHolder: String, termsAccepted: Boolean,
                            cardAlias: String, userId: String, requestReferenceNo: String, amount: String, orderNo: String, accountKey: String,
                            accountKeyType: String, installmentCount: Int, currencyCode: String, paymentType: String, acquirerIcaNumber: String,
                            authenticationMethod: String, isMsisdnValidatedByMerchant: Boolean, secure3DModel: String, promise: Promise) {
        // Starts with retried = false. registerAndPurchaseExecute gives its callback every raw
        // argument together with that flag.
        registerAndPurchaseExecute(this, paymentType, authenticationMethod, secure3DModel, currencyCode, promise, cardNo, cvv, expiryDate,
            cardHolder, termsAccepted, jToken, cardAlias, userId, requestReferenceNo, amount, orderNo, accountKey, accountKeyType,
            installmentCount, acquirerIcaNumber, isMsisdnValidatedByMerchant, false)
    }

    /** Shows the 3-D Secure page of the last payment in a dialog; the promise settles once, when the page ends or the dialog is closed. */
    @ReactMethod
    fun start3DValidation(jToken: String, returnUrl: String, promise: Promise) {
        val masterPass = sdk(promise) ?: return
        val activity = currentActivity ?: return promise.reject("ACTIVITY_NOT_FOUND", "Activity is null", null as Throwable?)
        // One flag guards both exits, the dialog's cancel listener and the SDK callback. If the
        // user cancels first, a later call of safeResolve or safeReject finds the flag already set
        // and does nothing.
        val settled = AtomicBoolean(false)
        val safeResolve: (Any) -> Unit = { if (settled.compareAndSet(false, true)) promise.resolve(it) }
        val safeReject: (String, String) -> Unit = { code, message ->
            if (settled.compareAndSet(false, true)) promise.reject(code, message, null as Throwable?)
        }
        // The web view and dialog are Android views, so they are created and shown on the UI
        // thread. A Dialog's cancel listener runs when it is closed with back or a touch outside,
        // not when it is dismissed in code.
        activity.runOnUiThread {
            val webView = MPWebView(activity)
            val dialog = Dialog(activity).apply {
                setContentView(webView)
                setOnCancelListener { safeReject("MASTERPASS_CANCELLED", "Kullanıcı işlemi iptal etti.") }
                show()
            }
            // The SDK is given the web view shown in the dialog, and the dialog itself goes to the
            // callback; an empty returnUrl is passed as null.
            masterPass.start3DValidation(jToken, webView, returnUrl.ifEmpty { null }, Transaction3DCallback(dialog, safeResolve, safeReject))
        }
    }

    @ReactMethod
    fun recurringOrderRegister(jToken: String, accountKey: String, cardAlias: String, productId: String, amountLimit: String,
                               expireDate: String, authenticationMethod: String, requestReferenceNumber: String, promise: Promise) {
        // An empty requestReferenceNumber becomes null; cardAlias, productId, amountLimit and
        // expireDate are sent as strings unchanged.
        sdk(promise)?.recurringOrderRegister(jToken, accountKey, cardAlias, productId, amountLimit, expireDate,
            AuthType.getValueByKey(authenticationMethod), requestReferenceNumber.ifEmpty { null }, RecurringOrderRegisterCallback(promise, this))
    }

    @ReactMethod
    fun recurringOrderDelete(jToken: String, accountChangedEventName: String, accountKey: String, authenticationMethod: String,
                             cardAlias: String, productId: String, requestReferenceNumber: String, promise: Promise) {
        // The change kind is looked up by exact enum name, and a name that matches nothing is
        // passed as null rather than rejected. An empty cardAlias or requestReferenceNumber
        // becomes null; productId is sent as given.
        sdk(promise)?.recurringOrderDelete(jToken, AccountChangeKind.values().firstOrNull { it.name == accountChangedEventName }, accountKey,
            AuthType.getValueByKey(authenticationMethod), cardAlias.ifEmpty { null }, productId, requestReferenceNumber.ifEmpty { null },
            RecurringOrderDeleteCallback(promise, this))
    }

    /** Rejects with the server's exception code (else the SDK error's name, else MASTERPASS_ERROR) and its message. */
    fun rejectWithServiceError(promise: Promise, op: String, serviceError: ServiceError) {
        // A blank exception code falls through to the SDK error's name, and a missing one to "".
        // For example, an exception code of "  " with responseCode null gives "", which the reject
        // below turns into MASTERPASS_ERROR.
        val code = serviceError.exceptionResponse?.code?.takeIf { it.isNotBlank() } ?: serviceError.responseCode?.name.orEmpty()
        val message = serviceError.exceptionResponse?.message?.takeIf { it.isNotBlank() } ?: serviceError.responseDesc
            ?: "Bir hata oluştu, lütfen tekrar deneyiniz."
        // The log hook is optional; when MasterPass.logs is null, nothing is written.
        MasterPass.logs?.invoke("$op failed: $code $message")
        promise.reject(code.ifEmpty { "MASTERPASS_ERROR" }, message, null as Throwable?)
    }

    /** The body of the last reply the SDK received for the operation, as it came. */
    fun readSdkRawBody(op: String): String? = ServiceClient.rawReply(op)

    /**
     * Returns the first quoted value of a "token" key found anywhere in the raw body, nested or
     * not, or null when raw is null or holds no such value. For example {"result":{"token":"abc"}}
     * gives "abc".
     */
    fun extractTokenFromRaw(raw: String?): String? = field(raw, "token")

    /**
     * Only quoted values match: "responseCode":"5001" gives "5001", but an unquoted number such as
     * "responseCode":5001 gives null, and the verify listener then infers a code.
     */
    fun extractResponseCodeFromRaw(raw: String?): String? = field(raw, "responseCode")

    /** A code for a reply that had a token but could not be decoded: an OTP code named in it, else 5001 (OTP asked). */
    fun inferVerifyResponseCode(serviceError: ServiceError, raw: String?): String =
        Regex("\\b(5001|5008)\\b").find("${serviceError.responseDesc} $raw")?.value ?: "5001"

    /**
     * Compares only the SDK error enum; the message text is not examined.
     */
    fun isMalformedHostError(serviceError: ServiceError): Boolean = serviceError.responseCode == MPError.MalformedHost

    /**
     * Captures group 1 of "name" : "value" with any whitespace around the colon, and the match
     * stops at the first double quote. name goes into the pattern as is, which works for the plain
     * words passed here.
     */
    private fun field(raw: String?, name: String) = raw?.let { Regex("\"$name\"\\s*:\\s*\"([^\"]*)\"").find(it)?.groupValues?.get(1) }

    companion object {
        /**
         * Builds the SDK card from views: the number in an MPText, the CVV in a CVV-typed MPText
         * or null when empty, expiry and holder as plain strings, and terms as a CheckBox's
         * checked state. context decides where the views are made: viewContext for addCard and
         * register-and-purchase, the Activity for direct payment.
         */
        internal fun card(context: Context, cardNo: String, cvv: String, expiryDate: String, cardHolder: String, termsAccepted: Boolean) =
            MPCard(MPText(context).apply { setText(cardNo) }, cvv.takeIf { it.isNotEmpty() }?.let { text(context, it, MPTextType.CVV) },
                expiryDate, cardHolder, CheckBox(context).apply { isChecked = termsAccepted })

        /**
         * Serves both CVV and OTP input; the caller picks the type.
         */
        internal fun text(context: Context, value: String, type: MPTextType) = MPText(context).apply {
            setText(value)
            this.type = type
        }

        /**
         * Matches the name exactly and with case; no match, including an empty code, falls back to
         * TRY.
         */
        private fun currency(code: String) = MPCurrencyCode.values().firstOrNull { it.name == code } ?: MPCurrencyCode.TRY

        /**
         * Accepts either the enum's type value or its name, so both forms from JS resolve to the
         * same constant; anything else becomes SALE.
         */
        private fun payType(type: String) = PaymentType.values().firstOrNull { it.type == type || it.name == type } ?: PaymentType.SALE

        /**
         * Unlike currency and payType there is no default: an unmatched or empty model gives null,
         * and the SDK receives that null.
         */
        private fun secure3D(model: String) = Secure3DModel.values().firstOrNull { it.name == model }

        /** Runs a payment on the UI thread: direct (a typed card) or with a saved card. */
        fun runPayment(direct: Boolean, module: MasterPassModule, activity: Activity, jToken: String, cardNo: String, cvv: String,
                       expiryDate: String, masterPass: MasterPass, cardHolder: String, cardAlias: String, accountKey: String, amount: String,
                       orderNo: String, rrn: String, currencyCode: MPCurrencyCode, paymentType: PaymentType, secure3DModel: String,
                       installmentCount: Int, promise: Promise) {
            // Direct payment builds a full card on the Activity, with termsAccepted always true on
            // this path.
            if (direct) {
                masterPass.directPayment(jToken, rrn.ifEmpty { null }, card(activity, cardNo, cvv, expiryDate, cardHolder, true), null, null, amount,
                    orderNo, currencyCode, paymentType, installmentCount = installmentCount, secure3DModel = secure3D(secure3DModel),
                    directPaymentListener = MasterPassModuleDirectPaymentListener(promise, module))
            } else {
                // A saved card is addressed by cardAlias and accountKey; a CVV view is made only
                // when a CVV was given, else null is sent.
                masterPass.payment(jToken, rrn.ifEmpty { null }, cvv.takeIf { it.isNotEmpty() }?.let { text(activity, it, MPTextType.CVV) },
                    cardAlias, accountKey, amount, orderNo, currencyCode, paymentType, installmentCount = installmentCount,
                    secure3DModel = secure3D(secure3DModel), paymentListener = PaymentCallback(promise, module))
            }
        }

        fun registerAndPurchaseExecute(module: MasterPassModule, paymentType: String, authenticationMethod: String, secure3DModel: String,
                                       currencyCode: String, promise: Promise, cardNo: String, cvv: String, expiryDate: String,
                                       cardHolder: String, termsAccepted: Boolean, jToken: String, cardAlias: String, userId: String,
                                       rrn: String, amount: String, orderNo: String, accountKey: String, accountKeyType: String,
                                       installmentCount: Int, acquirerIcaNumber: String, isMsisdnValidatedByMerchant: Boolean,
                                       retried: Boolean) {
            // module.sdk rejects and stops here when the SDK is missing, on the first call and on
            // a retried one alike.
            val masterPass = module.sdk(promise) ?: return
            // An empty cardAlias, userId, rrn, accountKeyType or acquirerIcaNumber is sent as
            // null. The callback also keeps the raw strings and the retried flag, so repeating
            // this call converts them again the same way.
            masterPass.registerAndPurchase(jToken, card(module.viewContext, cardNo, cvv, expiryDate, cardHolder, termsAccepted),
                cardAlias.ifEmpty { null }, userId.ifEmpty { null }, rrn.ifEmpty { null }, amount, orderNo, accountKey, null,
                accountKeyType.ifEmpty { null }, installmentCount, currency(currencyCode), payType(paymentType), acquirerIcaNumber.ifEmpty { null },
                AuthType.getValueByKey(authenticationMethod), isMsisdnValidatedByMerchant, secure3DModel = secure3D(secure3DModel),
                initRegisterAndPurchaseListener = RegisterAndPurchaseCallback(promise, retried, module, paymentType, authenticationMethod,
                    secure3DModel, currencyCode, cardNo, cvv, expiryDate, cardHolder, termsAccepted, jToken, cardAlias, userId, rrn, amount,
                    orderNo, accountKey, accountKeyType, installmentCount, acquirerIcaNumber, isMsisdnValidatedByMerchant))
        }
    }
}

/** Verifies the OTP; a malformed-host failure comes back here once with retried = true. */
fun executeVerify(promise: Promise, module: MasterPassModule, activity: Activity?, jToken: String, otp: String, retried: Boolean) {
    // Repeats the null check in sdk with the same code and message, because sdk is private to the
    // class and this is a top-level function.
    val masterPass = MasterPassManager.masterPass()
        ?: return promise.reject("MASTERPASS_NOT_INITIALIZED", "MasterPass is not initialized", null as Throwable?)
    // The OTP field is an Android view that needs an Activity, so a missing one rejects with
    // ACTIVITY_NOT_FOUND before the SDK is called.
    if (activity == null) return promise.reject("ACTIVITY_NOT_FOUND", "Activity is null", null as Throwable?)
    // The listener receives every input plus retried. After a malformed-host reinitialization it
    // calls executeVerify again with retried = true, so a second such failure is not retried.
    masterPass.verify(jToken, MasterPassModule.text(activity, otp, MPTextType.OTP),
        MasterPassVerifyListener(promise, retried, module, activity, jToken, otp))
}
