/*
 * Exposes the SDK's public calls. Each service method first stores the caller's JWT in the shared
 * tokenAuthorization field. It then builds a request model from its arguments, the configured
 * merchantId and terminalGroupId, and the fixed source channel "Android", and passes the JSON (a
 * map, for accountAccess) to a call on a service object's client with an Endpoint constant and a
 * listener wrapper. Configuration lives in the companion object, so all instances share it and the
 * latest constructor's values win. Card-bearing calls validate first and report failures through
 * the listener's onFailed before sending anything, while verify and resendOtp need a non-empty
 * SessionState.token from an earlier step.
 */
package com.mirovia.turkiye

import android.content.Context

import com.mirovia.AccountAccessReply
import com.mirovia.AccountService
import com.mirovia.AddCardReply
import com.mirovia.AddUserIdReply
import com.mirovia.CardValidator
import com.mirovia.CompleteRegistrationReply
import com.mirovia.CreditLoanUrlReply
import com.mirovia.DeviceId
import com.mirovia.DirectPaymentReply
import com.mirovia.Endpoint
import com.mirovia.ErrorMessages
import com.mirovia.LinkToMerchantReply
import com.mirovia.LoanPageClient
import com.mirovia.LoanService
import com.mirovia.MoneySendReply
import com.mirovia.MoneySendService
import com.mirovia.OtpService
import com.mirovia.PaymentReply
import com.mirovia.PaymentService
import com.mirovia.QrPaymentReply
import com.mirovia.RecurringOrderDeleteReply
import com.mirovia.RecurringOrderRegisterReply
import com.mirovia.RecurringOrderUpdateReply
import com.mirovia.RegisterAndPurchaseReply
import com.mirovia.RemoveCardReply
import com.mirovia.ResendOtpReply
import com.mirovia.Secure3DPageClient
import com.mirovia.SessionState
import com.mirovia.UpdateUserIdReply
import com.mirovia.UpdateUserMsisdnReply
import com.mirovia.ValidationFailed
import com.mirovia.ValidationPassed
import com.mirovia.VerifyReply
import com.mirovia.turkiye.cryptology.RDetection
import com.mirovia.turkiye.enums.AccountChangeKind
import com.mirovia.turkiye.enums.AccountKeyType
import com.mirovia.turkiye.enums.AuthType
import com.mirovia.turkiye.enums.MPCurrencyCode
import com.mirovia.turkiye.enums.MPError
import com.mirovia.turkiye.enums.MoneySendTypes
import com.mirovia.turkiye.enums.PaymentType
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
import com.mirovia.turkiye.models.account.AddCardRequest
import com.mirovia.turkiye.models.account.AddUserIdRequest
import com.mirovia.turkiye.models.account.CompleteRegistrationRequest
import com.mirovia.turkiye.models.account.LinkToMerchantRequest
import com.mirovia.turkiye.models.account.RecurringOrderDeleteRequest
import com.mirovia.turkiye.models.account.RecurringOrderRegisterRequest
import com.mirovia.turkiye.models.account.RecurringOrderUpdateRequest
import com.mirovia.turkiye.models.account.RemoveCardRequest
import com.mirovia.turkiye.models.account.UpdateUserIdRequest
import com.mirovia.turkiye.models.account.UpdateUserMsisdnRequest
import com.mirovia.turkiye.models.loan.LoanRequest
import com.mirovia.turkiye.models.moneysend.MoneySendRequest
import com.mirovia.turkiye.models.moneysend.RecipientDetail
import com.mirovia.turkiye.models.payment.BillDetails
import com.mirovia.turkiye.models.payment.BuyerDetails
import com.mirovia.turkiye.models.payment.CustomParameters
import com.mirovia.turkiye.models.payment.DeliveryDetails
import com.mirovia.turkiye.models.payment.DirectPaymentRequest
import com.mirovia.turkiye.models.payment.MokaSubDealerDetails
import com.mirovia.turkiye.models.payment.OrderDetails
import com.mirovia.turkiye.models.payment.OrderProductsDetails
import com.mirovia.turkiye.models.payment.OtherDetails
import com.mirovia.turkiye.models.payment.PaymentQrRequest
import com.mirovia.turkiye.models.payment.PaymentRequest
import com.mirovia.turkiye.models.payment.RegisterAndPurchaseRequest
import com.mirovia.turkiye.models.payment.Reward
import com.mirovia.turkiye.models.payment.SubMerchant
import com.mirovia.turkiye.models.payment.Terminal
import com.mirovia.turkiye.models.validateflow.ResendOtpRequest
import com.mirovia.turkiye.models.validateflow.VerifyRequest
import com.mirovia.turkiye.mp.Loggable
import com.mirovia.turkiye.mp.MPCard
import com.mirovia.turkiye.response.ServiceError
import com.mirovia.turkiye.services.NfcServices
import com.mirovia.turkiye.view.MPText
import com.mirovia.turkiye.view.MPTextType
import com.mirovia.turkiye.view.MPWebView
import com.mirovia.turkiye.view.MasterPassTextHelper

/**
 * @property merchantId MasterPass merchantId değeri
 * @property terminalGroupId MasterPass terminal group id değeri
 * @property language Mobil cihazların kullandığı dile göre değer
 */
class MasterPass(
    mId : Long,
    tGId: String? = null,
    lan : String? = null,
    verbose : Boolean? = null,
    bUrl : String,
    mSecKey : String? = null
) {
    /**
     * Runs the root check before any companion field is assigned, so a construction that throws
     * IllegalStateException leaves whatever an earlier instance stored untouched and logs nothing.
     */
    init {
        // The exception escapes the constructor, so a caller that wants to keep running on such a
        // device has to catch it around the MasterPass(...) call itself.
        if (RDetection.isDeviceRooted()) {
            throw (IllegalStateException("Rooted devices are not supported"))
        }
        // Every constructor argument is copied, nulls included: leaving out tGId, lan, verbose or
        // mSecKey stores null, replacing the initial "tr-TR" language, the false verbosity and any
        // value set by a previous instance.
        baseUrl = bUrl
        // merchantId is read again by every service method at call time, so constructing a second
        // instance with another mId changes the merchant for calls made through the first instance
        // as well.
        merchantId = mId
        terminalGroupId = tGId
        language = lan
        logVerbose = verbose
        mSecretKey = mSecKey
        // Both messages go through Loggable.pushLog. The version text here is a separate literal
        // from the SdkVersion value accountAccess sends, so the two need changing together.
        Loggable.pushLog("Masterpass SDK initialized successfully. 🎉")
        Loggable.pushLog("Masterpass version:  2.6.2")
    }

    /**
     * Process-wide configuration. Service methods read these fields when they build each request,
     * not when the instance is created, so any write to them affects every later call from every
     * instance.
     */
    companion object {
        /**
         * Set only from the required bUrl argument; it stays null until the first successful
         * construction.
         */
        internal var baseUrl: String?= null
        var logs: ((String) -> Unit)? = null
        /**
         * Assigned only from the constructor's mSecKey and is null when that argument is omitted.
         */
        internal var mSecretKey: String?= null
        /**
         * Public and mutable. It is 0 until a constructor runs, and it is placed in every request
         * body below, including the accountAccess map, so an outside write is picked up by the
         * next call.
         */
        var merchantId: Long = 0
        /**
         * Sent only by creditLoanUrl, directPayment, moneySend, payment and registerAndPurchase;
         * the other request models here carry no terminal group.
         */
        internal var terminalGroupId: String? = null
        /**
         * The "tr-TR" start value holds only until a constructor runs, because the constructor
         * always assigns lan to this field.
         */
        internal var language: String? = "tr-TR"
        /**
         * Empty until the first service call. Each call overwrites it with its own jToken, so it
         * always holds the most recent caller's token, not one per request or per instance.
         */
        internal var tokenAuthorization: String = ""
        /**
         * Like language, replaced by the constructor's verbose argument, which may store null.
         */
        var logVerbose: Boolean? = false
    }

    /** Kart ekleme hizmetini başlatmak için kullanılan fonksiyondur. Hizmet sonuç sonlandığında identifier bilgisini, kart ekleme
     * ekranını ve otp result objesini döndürür.
     * !!!Sfere accountKey girilmesi durumunda listelenmesi garanti edilmemektedir,
     * müşteri Sfere hesabı ile işlem yapmak istediğinde başka bir servisten ChannelId ve ChannelAccount bilgisini bulup
     * listenin içindeki accountKey bilgisi dolu olarak göndermesi gerekmektedir. Aksi halde eğer işlem
     * Sfere hesabından değil de kart ile yapılmak istendiğinde buradan listelenen kartlara Sfere hesabının eklendiği görülecektir.***
     * @param jToken JWT token
     * @param accountKey Üye işyeri sistemindeki hesaplara ait identifier bilgisi
     * @param accountKeyType Üye işyeri sistemindeki hesaplara ait identifier bilgisinin tipi
     * @param requestReferenceNumber registerPurchase ve directPayment servisine və servislerinin ardından yapılacak complete cardregistration servisiyle mükmnellik kurmak için genel referans no
     * @param userId Üye işyeri sistemindeki kullanıcı code'u
     * @param card Üye işyerinin bilgilerini girmesi için oluşturduğu kart nesnesi
     * @param cardAlias Token servisinden gelen cardAlias
     * @param isMsisdnValidatedByMerchant Boolean değer, true'ysa validasyon'u üye işyeri yapacaktır
     * @param additionalParams Register edilecek taksit bilgileri içinde
     * @param authenticationMethod Kimlik doğrulama yöntemi
     * @param addCardListener [AddCardListener] Kart ekledikten sonra geri dönen cevabın result ve restrictedResult kısımlarını
     * json olarak döndüren callback fonksiyonu
     */
    fun addCard(
        jToken : String,
        accountKey : String ?= null,
        accountKeyType : AccountKeyType ?= null,
        requestReferenceNumber : String? = null,
        card : MPCard,
        cardAlias : String ?= null,
        isMsisdnValidatedByMerchant : Boolean ?= null,
        userId : String ?= null,
        authenticationMethod : AuthType ?= null,
        additionalParams: HashMap<String,String>?= null,
        addCardListener : AddCardListener
    ) {
        // The JWT is stored before validation, so even a call rejected below has already replaced
        // tokenAuthorization.
        setAuthorizationToken(jToken)

        // Everything up to the closing brace runs with AccountService as the receiver. The
        // unqualified client and gson below resolve in that scope.
        AccountService.apply {
            // validateCard checks the whole MPCard. Only a ValidationFailed result stops the call;
            // any other result lets it go on to build the request.
            val validation = CardValidator.validateCard(card)
            if (validation is ValidationFailed) {
                // The failure path logs the message ErrorMessages builds from the error and an empty
                // string, then gives the same error and message to onFailed, so the log and the
                // callback always agree.
                Loggable.pushLog(
                    ErrorMessages.message(
                        validation.error,
                        ""
                    )
                )
                addCardListener.onFailed(
                    ServiceError(
                        validation.error,
                        ErrorMessages.message(validation.error, "")
                    )
                )
                // Because apply's lambda is inline, this return leaves addCard itself: no card
                // text is read and no request is sent after a failed validation.
                return
            }

            // The card number is read by textHelper and encrypted by cipher, and only that
            // result goes into cardNo; the view's raw text is not placed in the request.
            val cardNo = AccountService.cipher.encrypt(AccountService.textHelper.getText(card.cardNo))
            // The cvv is optional. A null card.cvv leaves the request's cvv null rather than sending an
            // empty value.
            val encryptedCVV = card.cvv?.let {
                AccountService.cipher.encrypt(AccountService.textHelper.getText(it))
            }
            // Combines the caller's fields with merchantId from the companion, expiry and holder
            // from the card, the accountKey string of accountKeyType, the authName of the auth
            // method and a device id from DeviceId.get(). Null enums stay null.
            val addCardRequest = AddCardRequest(
                merchantId = merchantId,
                requestReferenceNumber = requestReferenceNumber,
                accountKey = accountKey,
                accountKeyType = accountKeyType?.accountKey,
                cardNo = cardNo,
                cardExpiry = card.getDate(),
                cvv = encryptedCVV,
                cardAlias = cardAlias,
                cardHolderName = card.getCardHolder(),
                userId = userId,
                sourceChannel = "Android",
                deviceID = DeviceId.get(),
                isMsisdnValidatedByMerchant = isMsisdnValidatedByMerchant,
                authenticationMethod = authenticationMethod?.authName,
                additionalParams = additionalParams
            )
            // Sent to Endpoint.ADD_CARD with a null second argument and the JSON body. Every
            // JSON-based call passes null there; only accountAccess fills that slot, with a map.
            // The listener is wrapped in AddCardReply(...).
            client.send(
                Endpoint.ADD_CARD,
                null, gson.toJson(addCardRequest), AddCardReply(addCardListener)
            )
        }
    }

    /**
     * Kullanıcı ID'sini güncellemek için servis çağrısı.
     *
     * @param jToken JWT token
     * @param accountKey Hesabın güncellenmesi istenen çalışan UserId değeri.
     * @param currentUserId Güncellenmek istenen kayıtlı kullanıcı için Üye İşyeri sistemlerinde bulunan mevcut UserId değeri
     * @param newUserId Üye işyeri kullanıcıya ait olan yeni identifier değeri.(örn: tckn)
     * @param addUserIdListener [AddUserIdListener]
     */
    fun addUserId(
        jToken: String,
        accountKey: String?= null,
        currentUserId: String?= null,
        newUserId: String?= null,
        addUserIdListener: AddUserIdListener
    ) {

        // Stores the JWT; this method does no validation, so it always proceeds to send.
        setAuthorizationToken(jToken)
        AccountService.apply {
            // Every field except merchantId and sourceChannel may be null and is serialised as
            // given; nothing checks that currentUserId and newUserId differ.
            val addUserIdRequest = AddUserIdRequest(
                accountKey = accountKey,
                merchantId = merchantId,
                currentUserId = currentUserId,
                newUserId = newUserId,
                sourceChannel = "Android"
            )
            // Uses ADD_USER_ID and AddUserIdReply. updateUserId builds a same-shaped body but sends
            // it to UPDATE_USER_ID with UpdateUserIdReply, so the two must not be swapped.
            client.send(
                Endpoint.ADD_USER_ID,
                null,
                gson.toJson(addUserIdRequest),
                AddUserIdReply(addUserIdListener)
            )
        }
    }

    /**
     * Kart ekleme ve complete registrion aktivasyonlarının tamamlamak için kullanılan servistir.
     * Kart ekleme tamamladıktan sonra verify metodu yada müşteri belirlediyse bir sonraki uç,
     * SMS'in gelmesi bekledikten sonra, kullanıcı tarafından onaylandıktan ardından kart ekleme işlemini
     * tamamlayıp aktif hale getirecek
     * @param jToken JWT token
     * @param accountKey Üye işyeri sistemindeki hesaplara ait identifier bilgisi
     * @param accountAliasName Token servisinden gelen cardAlias
     * @param isMsisdnValidatedByMerchant Boolean değer, true'ysa validasyon üye işyeri tarafından yapılacaktır
     * @param responseToken Gönderilecek token; verilmezse kayıtlı token kullanılır
     * @param completeRegistrationListener CompleteRegistrationListener
     */
    fun completeRegistration(
        jToken: String,
        accountKey: String ?= null,
        accountAliasName : String ?= null,
        isMsisdnValidatedByMerchant : Boolean ?= null,
        responseToken : String ?= null,
        completeRegistrationListener: CompleteRegistrationListener
    ) {
        // Stores the JWT before the token fallback below is chosen.
        setAuthorizationToken(jToken)
        AccountService.apply {

            // An explicit responseToken takes priority; otherwise SessionState.token is used, the
            // token verify and resendOtp also read. Unlike those two methods, no emptiness check is
            // made here, so SessionState.token goes out whatever it holds.
            val regResponseToken= responseToken ?: SessionState.token

            // accountAliasName is sent under accountAlias, and the token chosen above goes in the
            // token field.
            val completeRegistrationRequest = CompleteRegistrationRequest(
                merchantId = merchantId ,
                accountKey = accountKey,
                accountAlias = accountAliasName,
                sourceChannel = "Android",
                isMsisdnValidatedByMerchant = isMsisdnValidatedByMerchant,
                token = regResponseToken

            )
            // Endpoint COMPLETE_REGISTRATION with listener wrapper CompleteRegistrationReply.
            client.send(
                Endpoint.COMPLETE_REGISTRATION,
                null,
                gson.toJson(completeRegistrationRequest),
                CompleteRegistrationReply(completeRegistrationListener)
            )
        }
    }

    /**
     * Bu servis ile kredi urlinin çağrısı yapılmaktadır.
     * @param jToken JWT token
     * @param accessToken Üye işyeri sistemindeki hesaplara ait identifier bilgisi
     * @param amount Ödeme tutarı
     * @param currencyCode Ödeme para birimi kodu
     * @param cvc Ödeme için masterpass şifresi yerine kullanılan Cvc bilgisi
     * @param orderNo Bire bir ödeme işlemlerinde üye işyerinden istenilen sipariş numarası
     * @param userId Kayıtlı masterpass kullanıcısının identifier bilgisi
     * @param additionalParams Register edilecek taksit bilgileri içinde
     * @param loanUrlResponseListener [LoanUrlResponseListener]
     */
    fun creditLoanUrl(
        jToken: String,
        accessToken: String?= null,
        accountKey: String?= null,
        acquirerIcaNumber: String?= null,
        amount: String?= null,
        basket: String?= null,
        billDetails: BillDetails?= null,
        buyerDetails: BuyerDetails?= null,
        campaingCode: String?= null,
        currencyCode: MPCurrencyCode,
        cvc: MPText?= null,
        deliveryDetails: DeliveryDetails?= null,
        isMsisdnValidatedByMerchant: Boolean = false,
        loanIssuerIcaNumber: String?= null,
        mokaSubDealerDetails: MokaSubDealerDetails?= null,
        orderDetails: OrderDetails?= null,
        orderNo: String?= null,
        orderProductsDetails: OrderProductsDetails?= null,
        otherDetails: OtherDetails?= null,
        requestReferenceNo: String?= null,
        subMerchant: SubMerchant?= null,
        terminal: Terminal?= null,
        userId: String?= null,
        additionalParams: HashMap<String, String>?= null,
        loanUrlResponseListener: LoanUrlResponseListener
    ){

        // Stores the JWT for this request. startLoanUrlValidation, the WebView counterpart, does
        // not.
        setAuthorizationToken(jToken)

        // Runs with LoanService as receiver, the same object startLoanUrlValidation uses, so
        // cipher, textHelper and gson below resolve against it here.
        LoanService.apply {
            // A null cvc stays null. Otherwise the text from textHelper goes through cipher, and only
            // that result is sent.
            val cvcEncrypted = cvc?.let {
                cipher.encrypt(textHelper.getText(it))
            }
            // currencyCode is mandatory here, unlike the other payment calls, and is sent as the
            // enum constant's name. isMsisdnValidatedByMerchant defaults to false, so that field
            // always carries a value.
            val loanRequest = LoanRequest(
                accessToken = accessToken,
                accountKey = accountKey,
                acquirerIcaNumber = acquirerIcaNumber,
                amount = amount,
                basket = basket,
                billDetails = billDetails,
                buyerDetails = buyerDetails,
                campaingCode = campaingCode,
                currencyCode = currencyCode.name,
                cvc = cvcEncrypted,
                deliveryDetails = deliveryDetails,
                isMsisdnValidatedByMerchant = isMsisdnValidatedByMerchant,
                loanIssuerIcaNumber = loanIssuerIcaNumber,
                merchantId = merchantId,
                mokaSubDealerDetails = mokaSubDealerDetails,
                orderDetails = orderDetails,
                orderNo = orderNo,
                orderProductsDetails = orderProductsDetails,
                otherDetails = otherDetails,
                requestReferenceNo = requestReferenceNo,
                sourceChannel = "Android",
                subMerchant = subMerchant,
                terminal = terminal,
                terminalGroupId = terminalGroupId,
                userId = userId,
                additionalParams = additionalParams
            )
            // Sent through LoanService.client to CREDIT_LOAN_URL, with gson for serialisation and
            // the listener wrapped in CreditLoanUrlReply.
            LoanService.client.send(Endpoint.CREDIT_LOAN_URL, null, gson.toJson(loanRequest), CreditLoanUrlReply(loanUrlResponseListener))
        }
    }

    /**
     * Siparişlere ait ödeme hizmetini başlatmak için kullanılan fonksiyondur.
     * Hizmet sonuç sonlandığında ödeme ekranını ve özetini döndürür.
     * @param jToken JWT token
     * @param requestReferenceNo registerPurchase ve directPayment servisine və servislerinin ardından yapılacak complete cardregistration servisiyle mükmnellik kurmak için genel referans no
     * @param cvv Üye işyerinin bilgilerini girmesi için oluşturduğu MPText tipinde cvv nesnesi
     * @param cardAlias Register servisinden gelen cardAlias değeri
     * @param accountKey Üye işyeri sistemindeki hesaplara ait identifier bilgisi
     * @param amount Ödeme tutarı
     * @param currencyCode Ödeme para birimi kodu
     * @param paymentType Ödeme tipi
     * @param acquirerIcaNumber Pos XML url'ine ait değer
     * @param installmentCount Taksit sayısı
     * @param additionalParams Register edilecek taksit bilgileri içinde
     * @param subMerchant Toplayıcı işyeri için gerekli bilgileri bünyesinde tutan kontrat nesnesi
     * @param rewardList Ödeme sonrası kazanılacak değer, puan bilgilerinin tutulduğu liste
     * @param authenticationMethod Kimlik doğrulama yöntemi
     * @param secure3DModel 3DS ödeme yapılacak ise değeri Secure_3D_ONLY_TEST, 3DS ödeme yapılmayacaksa Non_3D olarak gönderilmelidir
     * @param orderDetails Ekstra dinamik değerlerin tutulduğu nesne
     * @param deliveryDetails Ekstra dinamik değerlerin tutulduğu nesne
     * @param directPaymentListener [PaymentResponseListener]
     */
    fun directPayment(
        jToken: String,
        requestReferenceNo : String? = null,
        card: MPCard ?= null, //checkbox
        cardAlias : String ?= null,
        accountKey : String ?= null,
        amount : String ?= null,
        orderNo: String ?= null,
        currencyCode: MPCurrencyCode ?= null,
        paymentType: PaymentType ?= null,
        acquirerIcaNumber : String? =null,
        installmentCount: Int? = null,
        subMerchant: SubMerchant ?= null,
        rewardList: ArrayList<Reward>? = null,
        orderDetails: OrderDetails?= null,
        authenticationMethod : AuthType ?= null,
        orderProductsDetails: OrderProductsDetails?= null,
        buyerDetails: BuyerDetails?= null,
        billDetails: BillDetails?= null,
        deliveryDetails: DeliveryDetails ?= null,
        otherDetails: OtherDetails?= null,
        secure3DModel: Secure3DModel?= null,
        terminal: Terminal?= null,
        customParameters: CustomParameters?= null,
        additionalParams: HashMap<String,String>?= null,
        directPaymentListener : PaymentResponseListener
    ){

        // Stores the JWT first, so a card that fails the checks below still replaces
        // tokenAuthorization.
        setAuthorizationToken(jToken)
        // Runs with PaymentService as receiver, shared with payment, qrPayment, registerAndPurchase and
        // start3DValidation.
        PaymentService.apply {

            // Checks run only when a card is given. The chain yields ValidationFailed or
            // ValidationPassed; when card is null, ?.let skips both this block and the one after it.
            card?.let {
                // A card whose checkBox exists but is unchecked fails with CheckboxNotSelected. A
                // null checkBox passes, because null == false is false, so cards built without a
                // checkbox are accepted.
                if (it.checkBox?.isChecked == false){
                    ValidationFailed(
                        MPError.CheckboxNotSelected
                    )
                } else if (it.cardNo.javaClass != MPText::class.java) { // Kart bilgisini taşıyan view MPText tipinde değil ise...
                    ValidationFailed(
                        MPError.NotMPTextField
                    )
                } else if (it.cvv?.javaClass != MPText::class.java && it.cvv != null) { // Kart cvv bilgisini taşıyan view MPText tipinde değil ise...
                    ValidationFailed(
                        MPError.NotMPTextField
                    )
                } else {
                    // Field checks run in the order card number, expiry, cvv, and the first
                    // failure decides the error: a card with both a bad number and a bad date
                    // reports CardNoWrong only.
                    val cardDate = it.getDate()
                    // A match needs validateCardNo to return ValidationFailed(MPError.CardNoWrong). Any
                    // other value, including a ValidationFailed with a different error, lets the checks
                    // continue to the expiry date.
                    if(CardValidator.validateCardNo(it.cardNo) == ValidationFailed(MPError.CardNoWrong)){
                        ValidationFailed(
                            MPError.CardNoWrong
                        )
                    } else if(CardValidator.validateExpiry(cardDate) == ValidationFailed(MPError.WrongExpiryDate)){
                        ValidationFailed(
                            MPError.WrongExpiryDate
                        )
                    } else if (it.cvv != null){
                        // cvv was tested non-null in the branch condition just above, and validateCvv
                        // checks its contents only when the earlier checks all passed.
                        val cvvValidation = CardValidator.validateCvv(it.cvv)
                        if (cvvValidation == ValidationFailed(MPError.CvvInvalid)){
                            ValidationFailed(
                                MPError.CvvInvalid
                            )
                        } else {
                            // ValidationPassed marks success. The following let acts only on
                            // ValidationFailed, so a success falls through to request building.
                            ValidationPassed()
                        }
                    } else {
                        ValidationPassed()
                    }
                }
            }?.let {
                // A failure is logged via ErrorMessages, reported to onFailed, and ends directPayment
                // through the non-local return. The line after this block also returns silently
                // when no card was given.
                if (it is ValidationFailed) { // Validation başarılı ya da başarısız geliyor. Başarısızsa çalışır...
                    Loggable.pushLog(
                        ErrorMessages.message(
                            it.error,
                            ""
                        )
                    )
                    directPaymentListener.onFailed(
                        ServiceError(
                            it.error,
                            ErrorMessages.message(it.error, "")
                        )
                    )
                    return
                }
            }

            // Kart verilmediyse istek gönderilmez
            if (card == null) return

            // Card number and cvv text are read by textHelper and encrypted by cipher within
            // PaymentService's scope. A null cvv yields a null cvv field.
            val cardNo = cipher.encrypt(textHelper.getText(card.cardNo))
            val cardCVC = card.cvv?.let { cipher.encrypt(textHelper.getText(it)) }

            // buyerDetails is sent as buyerInformationDetails and deliveryDetails as
            // shippingDetails. paymentType contributes its type field, and secure3DModel and
            // currencyCode contribute their enum names.
            val directPaymentRequest = DirectPaymentRequest(
                merchantId = merchantId,
                requestReferenceNo = requestReferenceNo,
                cvv = cardCVC,
                cardNo = cardNo,
                cardAlias = cardAlias,
                cardHolderName = card.cardHolder,
                cardExpiry = card.date,
                accountKey = accountKey,
                amount = amount,
                orderNo = orderNo,
                terminalGroupId = terminalGroupId,
                currencyCode = currencyCode?.name,
                paymentType = paymentType?.type,
                acquirerIcaNumber = acquirerIcaNumber,
                installmentCount = installmentCount,
                sourceChannel = "Android",
                subMerchant = subMerchant,
                rewardList = rewardList,
                orderDetails = orderDetails,
                authenticationMethod = authenticationMethod?.authName,
                deviceID = DeviceId.get(),
                orderProductsDetails = orderProductsDetails,
                buyerInformationDetails = buyerDetails,
                billDetails = billDetails,
                shippingDetails = deliveryDetails,
                otherDetails = otherDetails,
                secure3DModel = secure3DModel?.name,
                terminal = terminal,
                customParameters = customParameters,
                additionalParams = additionalParams

            )
            // Endpoint DIRECT_PAYMENT with listener wrapper DirectPaymentReply. payment uses the
            // same listener type but PAYMENT and PaymentReply.
            client.send(
                Endpoint.DIRECT_PAYMENT,
                null,
                gson.toJson(directPaymentRequest),
                DirectPaymentReply(directPaymentListener)
            )
        }
    }

    /**
     * Üye işyeri müşterisinin daha önce kendini yaratmış müşteriyi linkleme işlemini yapmaktadır.(Burada müşteri daha önce
     * belirlediği bir masterpass_userName/password ile girdiği için buna userAlias denmemektedir)
     * Bu fonksiyon çağrıldığında eğer kullanıcının daha önceden Masteermpass'taki herhangi bir işyeri ile linkeli yoksa,
     * kullanıcıya bir sms gönderilir ve kullanıcı o sms i üye işyerinde bir alana girerek onaylar
     * @param jToken JWT Token
     * @param accountKey Üye işyeri sistemindeki hesaplara ait identifier bilgisi
     * @param linkToMerchantListener [LinkToMerchantListener]
     */
    fun linkToMerchant(
        jToken: String,
        accountKey: String ?= null,
        linkToMerchantListener: LinkToMerchantListener
    ) {
        // Stores the JWT; the body carries only the account key, merchant and channel.
        setAuthorizationToken(jToken)
        AccountService.apply {
            // accountKey may be null and is sent as is; there is no user id or device id in this
            // request.
            val linkToMerchantRequest = LinkToMerchantRequest(
                accountKey = accountKey,
                merchantId = merchantId,
                sourceChannel = "Android"
            )
            // Endpoint LINK_TO_MERCHANT with listener wrapper LinkToMerchantReply.
            client.send(
                Endpoint.LINK_TO_MERCHANT,
                null,
                gson.toJson(linkToMerchantRequest),
                LinkToMerchantReply(linkToMerchantListener)
            )
        }
    }

    /**
     * Hızlı transfer tarafında para gönderimi servisi.
     * @param jToken JWT Token
     * @param sender Göndericinin UserId sini belirtir. Eğer accountKey sistemden besleniyorsa senderUserId dönmelidir
     * @param receiver Alıcının UserId değeri.
     * @param cvv Üye işyerinin bilgilerini girmesi için oluşturduğu MPText tipinde cvv nesnesi.
     * @param accountKey Üye işyeri sistemindeki hesaplara ait identifier bilgisi
     * @param amount Ödeme tutarı
     * @param orderNo Bire bir ödeme işlemlerinde üye işyerinden istenilen sipariş numarası
     * @param requestReferenceNo registerPurchase ve directPayment servisine və servislerinin ardından yapılacak complete cardregistration servisiyle mükmnellik kurmak için genel referans no
     * @param currencyCode Ödeme para birimi kodu
     * @param authenticationMethod Kimlik doğrulama yöntemi
     * @param secure3DModel 3DS ödeme yapılacak ise değeri Secure_3D_ONLY_TEST, 3DS ödeme yapılmayacaksa Non_3D olarak gönderilmelidir
     * @param acquirerIcaNumber Pos XML url'ine ait değer
     * @param additionalParams Register edilecek taksit bilgileri içinde
     * @param recipientDetail Alıcının bilgileri
     * @param moneySendTypes Para gönderim türüne ait identifier değeri
     * @param moneySendResponseListener [MoneySendResponseListener]
     */
    fun moneySend(
        jToken: String,
        sender: String?=null,
        receiver: String?=null,
        cvv: MPText?,
        accountKey: String?=null,
        amount: String?=null,
        orderNo: String?=null,
        requestReferenceNo: String?=null,
        currencyCode: MPCurrencyCode?=null,
        authenticationMethod : AuthType ?= null,
        secure3DModel: Secure3DModel?= null,
        acquirerIcaNumber: String? = null,
        additionalParams: HashMap<String,String>?= null,
        moneySendTypes: MoneySendTypes?= null,
        recipientDetail: RecipientDetail,
        moneySendResponseListener: MoneySendResponseListener
    ) {
        // Stores the JWT; no field is validated before sending.
        setAuthorizationToken(jToken)
        // Runs with MoneySendService as receiver. The cvv below goes through AccountService's
        // cipher and textHelper by qualified name, the same route addCard uses, not payment's.
        MoneySendService.apply {
            // recipientDetail is required and passed through unchanged. moneySendTypes is sent
            // under moneySendType as its enum name, and terminalGroupId comes from the companion.
            val moneySendRequest = MoneySendRequest(
                merchantId = merchantId,
                sender = sender,
                receiver = receiver,
                cvv = cvv?.let {
                    AccountService.cipher.encrypt(AccountService.textHelper.getText(it))
                },
                accountKey = accountKey,
                amount = amount,
                orderNo = orderNo,
                requestReferenceNo = requestReferenceNo,
                terminalGroupId = terminalGroupId,
                sourceChannel = "Android",
                currencyCode = currencyCode?.name,
                authenticationMethod = authenticationMethod?.authName,
                secure3DModel = secure3DModel?.name,
                acquirerIcaNumber = acquirerIcaNumber,
                moneySendType = moneySendTypes?.name,
                additionalParams = additionalParams,
                recipientDetail = recipientDetail
            )
            // Endpoint MONEY_SEND with listener wrapper MoneySendReply.
            client.send(
                Endpoint.MONEY_SEND,
                null,
                gson.toJson(moneySendRequest),
                MoneySendReply(moneySendResponseListener)
            )
        }
    }

    /**
     * payment servisinin çağrısını yapan metot.
     * @param jToken JWT Token
     * @param cvv  Üye işyerinin bilgilerini girmesi için oluşturduğu MPText tipinde cvv nesnesi.
     * @param cardAlias Register servisinden gelen cardAlias değeri
     * @param accountKey Üye işyeri sistemindeki hesaplara ait identifier bilgisi
     * @param amount Ödeme tutarı
     * @param orderNo Bire bir ödeme işlemlerinde üye işyerinden istenilen sipariş numarası
     * @param requestReferenceNo registerPurchase ve directPayment servisine və servislerinin ardından yapılacak complete cardregistration servisiyle mükmnellik kurmak için genel referans no
     * @param currencyCode Ödeme para birimi kodu
     * @param paymentType Ödeme tipi
     * @param acquirerIcaNumber Pos XML url'ine ait değer
     * @param installmentCount Taksit sayısı
     * @param subMerchant Toplayıcı işyeri için gerekli bilgileri taşıyan nesne
     * @param rewardList Ödeme sonrası kazanılacak değer, puan bilgilerinin tutulduğu liste
     * @param authenticationMethod Kimlik doğrulama yöntemi
     * @param orderDetails Ekstra dinamik değerlerin tutulduğu nesne
     * @param orderProductsDetails Siparişe ait ürünlerin tutulduğu nesne
     * @param buyerDetails Sipariş sahibine ait bilgileri taşıyan nesne
     * @param billDetails Fatura detaylarını taşıyan nesne
     * @param deliveryDetails Teslimat bilgilerine ait nesne.
     * @param otherDetails Diğer bilgilere ait nesne.
     * @param secure3DModel 3DS ödeme yapılacak ise değeri Secure_3D_ONLY_TEST, 3DS ödeme yapılmayacaksa Non_3D olarak gönderilmelidir
     * @param mokaSubDealerDetails Alt üye işyeri bilgilerini tutan nesne.
     * @param additionalParams Ekstra taksit bilgilerini tutan alan
     * @param paymentListener [PaymentResponseListener]
     */
    fun payment(
        jToken: String,
        requestReferenceNo : String? = null,
        cvv: MPText ?,
        cardAlias : String ?= null,
        accountKey : String ?= null,
        amount : String ?= null,
        orderNo: String ?= null,
        currencyCode: MPCurrencyCode ?= null,
        paymentType: PaymentType ?= null,
        acquirerIcaNumber : String? =null,
        installmentCount: Int? = null,
        subMerchant: SubMerchant ?= null,
        rewardList: ArrayList<Reward>? = null,
        orderDetails: OrderDetails?= null,
        authenticationMethod : AuthType ?= null,
        orderProductsDetails: OrderProductsDetails?= null,
        buyerDetails: BuyerDetails?= null,
        billDetails: BillDetails?= null,
        deliveryDetails: DeliveryDetails ?= null,
        otherDetails: OtherDetails?= null,
        secure3DModel: Secure3DModel?= null,
        mokaSubDealerDetails: MokaSubDealerDetails?= null,
        terminal: Terminal?= null,
        customParameters: CustomParameters?= null,
        additionalParams: HashMap<String,String>?= null,
        paymentListener: PaymentResponseListener
    ) {
        // Stores the JWT; this call does no card or cvv validation.
        setAuthorizationToken(jToken)

        // Runs with PaymentService as receiver, like directPayment, so cipher, textHelper, client
        // and gson below resolve against it.
        PaymentService.apply {
            // cvv must be passed explicitly but may be null. Null leaves the request's cvv null,
            // so a payment by cardAlias alone sends no cvv. Unlike directPayment, nothing checks
            // the view's class before getText reads it.
            val encryptedCVV = cvv?.let {
                cipher.encrypt(textHelper.getText(it))
            }
            // Same shape as directPayment's body without card number, holder and expiry, but with
            // mokaSubDealerDetails, which directPayment does not send.
            val payment = PaymentRequest(
                merchantId = merchantId,
                requestReferenceNo = requestReferenceNo,
                cvv = encryptedCVV,
                cardAlias = cardAlias,
                accountKey = accountKey,
                amount = amount,
                orderNo = orderNo,
                terminalGroupId = terminalGroupId,
                currencyCode = currencyCode?.name,
                paymentType = paymentType?.type,
                acquirerIcaNumber = acquirerIcaNumber,
                installmentCount = installmentCount,
                sourceChannel = "Android",
                subMerchant = subMerchant,
                rewardList = rewardList,
                orderDetails = orderDetails,
                authenticationMethod = authenticationMethod?.authName,
                deviceID = DeviceId.get(),
                orderProductsDetails = orderProductsDetails,
                buyerInformationDetails = buyerDetails,
                billDetails = billDetails,
                shippingDetails = deliveryDetails,
                otherDetails = otherDetails,
                secure3DModel = secure3DModel?.name,
                mokaSubDealerDetails = mokaSubDealerDetails,
                terminal = terminal,
                customParameters = customParameters,
                additionalParams = additionalParams
            )
            // Endpoint PAYMENT with listener wrapper PaymentReply.
            client.send(
                Endpoint.PAYMENT,
                null,
                gson.toJson(payment),
                PaymentReply(paymentListener)
            )
        }
    }

    /**
     * QR ödeme hizmetini başlatmak için kullanılan fonksiyondur.
     * Hizmet sonuç sonlandığında ödeme ekranını ve özetini döndürür.
     * @param jToken JWT Token
     * @param requestReferenceNo registerPurchase ve directPayment servisine və servislerinin ardından yapılacak complete cardregistration servisiyle mükmnellik kurmak için genel referans no
     * @param cvv Üye işyerinin bilgilerini girmesi için oluşturduğu MPText tipinde cvv nesnesi
     * @param cardAlias Register servisinden gelen cardAlias değeri
     * @param accountKey Üye işyeri sistemindeki hesaplara ait identifier bilgisi
     * @param amount Ödeme tutarı
     * @param orderId Bire bir ödeme işlemlerinde üye işyerinden istenilen sipariş numarası
     * @param merchantName Merchant name
     * @param merchantCity Merchant city
     * @param mcc Toplayıcı işyeri için gonderilen MCC değeri
     * @param merchantIdQR Toplayıcı işyeri için gonderilen id değeri
     * @param currencyCode Ödeme para birimi kodu
     * @param pointAmount Kart üzerindeki mevcut puan değeri - Mönet Parası (varsa, json boş geçilir)
     * @param installmentCount Taksit sayısı
     * @param channelCode Kanal kod bilgisi
     * @param acquirerId Pos XML url'ine ait değer
     * @param userId Üye işyeri sistemindeki kullanıcı code'u
     * @param additionalParams Ekstra taksit bilgilerini tutan alan
     * @param paymentListener [PaymentResponseListener]
     */
    fun qrPayment(
        jToken: String,
        requestReferenceNo: String?= null,
        cvv: MPText ?,
        cardAlias : String ? = null,
        accountKey: String? = null,
        amount: String ?= null,
        orderId: String ?= null,
        merchantName: String ?= null,
        merchantCity: String ?= null,
        mcc: Int ?= null,
        merchantIdQR: Int ?= null,
        currencyCode: MPCurrencyCode ?= null,
        pointAmount: String ?= null,
        installmentCount: Int ?= null,
        channelCode: Int ?= null,
        acquirerId: String?= null,
        userId: String?= null,
        additionalParams: HashMap<String,String>?= null,
        paymentListener: PaymentResponseListener
    ) {
        // Stores the JWT; no validation follows.
        setAuthorizationToken(jToken)
        PaymentService.apply {
            // merchantIdQR is sent as merchantIdAccordingToQr and acquirerId as acquirerIcaNumber.
            // Unlike payment, this body has no terminalGroupId and no device id.
            val paymentRequest = PaymentQrRequest(
                currencyCode = currencyCode?.name,
                cvv = cvv?.let {
                    // The same cvv route as payment: text from textHelper through cipher, and null
                    // when no cvv is given.
                    cipher.encrypt(textHelper.getText(it))
                },

                accountKey = accountKey,
                cardAlias = cardAlias,
                amount = amount,
                orderId = orderId,
                requestReferenceNo = requestReferenceNo,
                installmentCount = installmentCount,
                pointAmount = pointAmount,
                merchantName = merchantName,
                merchantCity = merchantCity,
                sourceChannel = "Android",
                mcc = mcc,
                merchantIdAccordingToQr = merchantIdQR,
                channelCode = channelCode,
                acquirerIcaNumber = acquirerId,
                merchantId = merchantId,
                userId = userId,
                additionalParams = additionalParams
            )
            // Endpoint QR_PAYMENT with listener wrapper QrPaymentReply.
            client.send(
                Endpoint.QR_PAYMENT,
                null,
                gson.toJson(paymentRequest),
                QrPaymentReply(paymentListener)
            )
        }
    }

    /**
     * Kart ekleme ve ödeme işlemini birlikte yapan servistir.
     * @param jToken JWT Token
     * @param requestReferenceNo registerPurchase ve directPayment servisine və servislerinin ardından yapılacak complete cardregistration servisiyle mükmnellik kurmak için genel referans no
     * @param card Üye işyerinin bilgilerini girmesi için oluşturduğu kart nesnesi
     * @param cardAlias Register servisinden gelen cardAlias değeri
     * @param accountKey Üye işyeri sistemindeki hesaplara ait identifier bilgi  si
     * @param amount Ödeme tutarı
     * @param orderNo Bire bir ödeme işlemlerinde üye işyerinden istenilen sipariş numarası
     * @param accountKeyType Üye işyeri sistemindeki hesaplara ait identifier bilgisinin tipi
     * @param currencyCode Ödeme para birimi kodu
     * @param paymentType Ödeme tipi
     * @param acquirerIcaNumber Pos XML url'ine ait değer
     * @param installmentCount Taksit sayısı
     * @param isMsisdnValidatedByMerchant Boolean değer, true'ysa validasyon'u üye işyeri yapacaktır
     * @param subMerchant Toplayıcı işyeri için gerekli bilgileri taşıyan nesne
     * @param rewardList Ödeme sonrası kazanılacak değer, puan bilgilerinin tutulduğu liste
     * @param authenticationMethod Kimlik doğrulama yöntemi
     * @param secure3DModel 3DS isteniyor ise değeri Secure_3D_ONLY_TEST, 3DS istenmiyorsa Non_3D gönderilmeli
     * @param orderDetails Ekstra dinamik değerlerin tutulduğu nesne
     * @param orderProductsDetails Sipariş ürünleri
     * @param buyerDetails Alıcı freligin bilgileri
     * @param billDetails Fatura bilgileri
     * @param deliveryDetails Ekstra dinamik değerlerin tutulduğu nesne
     * @param otherDetails Diğer bilgiler
     * @param terminal Terminal bilgileri
     * @param customParameters Kendi eklememiş olduğunuz additional alanların tutulduğu nesne
     * @param additionalParams Register edilecek taksit bilgileri içinde
     * @param initRegisterAndPurchaseListener [InitRegisterAndPurchaseListener]
     */
    fun registerAndPurchase(
        jToken: String,
        card: MPCard?= null,
        cardAlias: String?= null,
        userId: String?= null,
        requestReferenceNo: String?=null,
        amount: String?=null,
        orderNo: String?=null,
        accountKey: String?=null,
        orderDetails: OrderDetails?=null,
        accountKeyType: String? = null,
        installmentCount: Int?=null,
        currencyCode: MPCurrencyCode?=null,
        paymentType: PaymentType?=null,
        acquirerIcaNumber: String?=null, // pos xml url
        authenticationMethod: AuthType?=null,
        isMsisdnValidatedByMerchant: Boolean?= null,
        rewardList: ArrayList<Reward>?=null,
        subMerchant: SubMerchant?=null,
        orderProductsDetails : OrderProductsDetails?=null,
        buyerDetails: BuyerDetails?= null,
        billDetails: BillDetails ?=null,
        deliveryDetails: DeliveryDetails ?=null,
        otherDetails: OtherDetails?=null,
        secure3DModel: Secure3DModel?= null,
        terminal: Terminal?= null,
        customParameters: CustomParameters?= null,
        additionalParams: HashMap<String,String>?= null,
        initRegisterAndPurchaseListener: InitRegisterAndPurchaseListener
    ) {
        // Stores the JWT even when card is null and nothing is sent afterwards.
        setAuthorizationToken(jToken)
        PaymentService.apply {

            // Validation runs only for a non-null card. Only the ValidationFailed branch acts, so
            // any other result from validateCard falls through to the request below.
            card?.let {
                when (val validation = CardValidator.validateCard(card = it)) {
                    is ValidationFailed -> {
                        // Logs the ErrorMessages message for the error, then reports the same error and
                        // message to the listener.
                        Loggable.pushLog(
                            ErrorMessages.message(
                                validation.error,
                                ""
                            )
                        )
                        initRegisterAndPurchaseListener.onFailed(
                            ServiceError(
                                validation.error,
                                ErrorMessages.message(
                                    validation.error,
                                    ""
                                )
                            )
                        )
                        // The non-local return leaves registerAndPurchase, so the second card?.let
                        // below never runs for a rejected card.
                        return
                    }
                    else -> {}
                }
            }


            // The request is built and sent only inside this let, so a null card makes the call a
            // no-op: no request and no listener callback.
            card?.let {
                // The card number goes through cipher on the text from textHelper; only that result is
                // sent.
                val cardNo = cipher.encrypt(textHelper.getText(it.cardNo))
                // The inner it shadows the card and refers to the cvv MPText. A null cvv sends a
                // null cvv field.
                val cardCVC = it.cvv?.let { cipher.encrypt(textHelper.getText(it)) }
                // accountKeyType is a raw String here, unlike addCard's AccountKeyType enum, and
                // is sent unchanged. userId and isMsisdnValidatedByMerchant go alongside the full
                // payment fields.
                val registerAndPurchaseRequest = RegisterAndPurchaseRequest(
                    merchantId = merchantId,
                    userId = userId,
                    requestReferenceNo = requestReferenceNo,
                    cvv = cardCVC,
                    cardNo = cardNo,
                    cardAlias = cardAlias,
                    cardHolderName = it.cardHolder,
                    cardExpiry = it.date,
                    accountKey = accountKey,
                    accountKeyType = accountKeyType,
                    amount = amount,
                    orderNo = orderNo,
                    terminalGroupId = terminalGroupId,
                    currencyCode = currencyCode?.name,
                    paymentType = paymentType?.type,
                    acquirerIcaNumber = acquirerIcaNumber,
                    installmentCount = installmentCount,
                    sourceChannel = "Android",
                    subMerchant = subMerchant,
                    rewardList = rewardList,
                    orderDetails = orderDetails,
                    authenticationMethod = authenticationMethod?.authName,
                    deviceID = DeviceId.get(),
                    orderProductsDetails = orderProductsDetails,
                    buyerInformationDetails = buyerDetails,
                    billDetails = billDetails,
                    shippingDetails = deliveryDetails,
                    otherDetails = otherDetails,
                    secure3DModel = secure3DModel?.name,
                    terminal = terminal,
                    isMsisdnValidatedByMerchant = isMsisdnValidatedByMerchant,
                    customParameters = customParameters,
                    additionalParams = additionalParams
                )
                // Endpoint REGISTER_AND_PURCHASE with listener wrapper RegisterAndPurchaseReply.
                client.send(
                    Endpoint.REGISTER_AND_PURCHASE,
                    null,
                    gson.toJson(registerAndPurchaseRequest),
                    RegisterAndPurchaseReply(initRegisterAndPurchaseListener)
                )
            }
        }
    }

    /**
     * Kart silme servisinin çağrısı yapılmaktadır.
     * @param jToken JWT Token
     * @param cardAlias Kart eklendikten sonraki token servisinden gelen cardAlias değeri
     * @param accountKey Üye işyeri sistemindeki hesaplara ait identifier bilgisi
     * @param removeCardListener [RemoveCardListener]
     */
    fun removeCard(
        jToken: String,
        accountKey: String?= null,
        cardAlias: String?= null,
        removeCardListener : RemoveCardListener
    ) {
        // Stores the JWT; removal is keyed only by accountKey and cardAlias, both possibly null.
        setAuthorizationToken(jToken)
        AccountService.apply {
            // No device id or user id is sent; merchantId comes from the companion.
            val removeCardRequest = RemoveCardRequest(
                merchantId = merchantId,
                accountKey = accountKey,
                cardAlias = cardAlias,
                sourceChannel = "Android"
            )
            // Endpoint REMOVE_CARD with listener wrapper RemoveCardReply.
            client.send(
                Endpoint.REMOVE_CARD,
                null,
                gson.toJson(removeCardRequest),
                RemoveCardReply(removeCardListener)
            )
        }
    }

    /**
     * Tekrardan OTP göndermek için kullanılan servistir.
     * @param jToken JWT Token
     * @param resendOtpListener [ResendOtpListener]
     */
    fun resendOtp(
        jToken: String,
        resendOtpListener : ResendOtpListener
    ) {
        // The JWT is stored, but the request body below carries SessionState.token instead.
        setAuthorizationToken(jToken)
        // Runs with OtpService as receiver, as verify does.
        OtpService.apply {

            // SessionState.token is read once, and the same value is both checked and sent, so a
            // change to it during the call does not split the two.
            val token = SessionState.token

            // The when produces ValidationFailed(TokenIsEmpty) for an empty token, so the listener
            // fails and nothing is sent; any non-empty value yields ValidationPassed.
            when {
                token.isEmpty()-> {
                    ValidationFailed(
                        MPError.TokenIsEmpty
                    )
                }
                else -> {
                    ValidationPassed()
                }
            }.let {
                // The failure path logs through ErrorMessages, reports to onFailed and leaves resendOtp via
                // the non-local return.
                if (it is ValidationFailed) {
                    Loggable.pushLog(
                        ErrorMessages.message(
                            it.error,
                            ""
                        )
                    )
                    resendOtpListener.onFailed(
                        ServiceError(
                            it.error,
                            ErrorMessages.message(it.error, "")
                        )
                    )
                    return
                }
            }

            // The body holds only merchantId and the token read above.
            val resendOtpRequest = ResendOtpRequest(
                merchantId = merchantId,
                userToken = token
            )
            // Endpoint RESEND_OTP with listener wrapper ResendOtpReply.
            client.send(
                Endpoint.RESEND_OTP,
                null,
                gson.toJson(resendOtpRequest),
                ResendOtpReply(resendOtpListener)
            )
        }
    }

    /**
     * User ait hesap vc vpos servislerini kullanmak için çağrılan servistir.
     * !!! Eğer başarılı ise geriye result kısmı içinde bir accountKey dönecektir. Bu üye işyeri sistemlerine
     * kayıt edilerek sonraki işlemlerinde accountKey olarak kullanılır.***
     * !!!Sfere accountKey girilmesi durumunda listelenmesi garanti edilmemektedir,
     * müşteri Sfere hesabı ile işlem yapmak istediğinde başka bir servisten ChannelId ve ChannelAccount bilgisini bulup
     * listenin içindeki accountKey bilgisi dolu olarak göndermesi gerekmektedir. Aksi halde eğer işlem
     * Sfere hesabından değil de kart ile yapılmak istendiğinde buradan listelenen kartlara Sfere hesabının eklendiği görülecektir.***
     *!!! Eğer hesap sfere hesabı ise hostTransactionID OTP'yi yeniden gönderirken gerekli olacaktır.***
     * @param jToken JWT Token
     * @param accountKey Üye işyeri sistemindeki hesaplara ait identifier bilgisi (Kart+Sfere request yapacağı için accountKey bilgisinin Sfere olmaması gerek)
     * @param accountKeyType Üye işyeri sistemindeki hesaplara ait identifier bilgisinin tipi
     * @param userId Kayıtlı masterpass kullanıcısının identifier bilgisi
     * @param accountAccessRequestListener AccountAccessRequestListener
     */
    fun accountAccess(
        jToken : String,
        accountKey: String? = null,
        accountKeyType: AccountKeyType ?= null,
        userId: String?=null,
        accountAccessRequestListener: AccountAccessRequestListener
    ) {
        // Stores the JWT; this is the only call that sends a map rather than a JSON request model.
        setAuthorizationToken(jToken)

        AccountService.apply {
            // Null arguments become empty strings, so every key is always present. For example
            // accountKeyType = null and userId = "42" give AccountKeyType "" and UserId "42".
            val params: HashMap<String, Any> = HashMap()
            params["AccountKey"] =  accountKey ?: ""
            params["AccountKeyType"] = accountKeyType?.accountKey ?: ""
            // merchantId is stored as a boxed Long in the Any-typed map, not as a string.
            params["MerchantId"] =  merchantId
            params["UserId"] =  userId ?: ""
            // Same literal as the init log line; keep the two in step.
            params["SdkVersion"] = "2.6.2"
            params["SourceChannel"] = "Android"

            // The map goes in the second argument and the JSON argument is null, the reverse of
            // every other AccountService call. Endpoint ACCOUNT_ACCESS with wrapper AccountAccessReply.
            client.send(
                Endpoint.ACCOUNT_ACCESS,
                params,
                null,
                AccountAccessReply(accountAccessRequestListener)
            )
        }
    }

    /**
     * Kullanıcı Id'sini güncellemek için servis çağrısı
     * @param jToken JWT Token
     * @param accountKey Üye işyeri sistemindeki hesaplara ait identifier bilgisi
     * @param currentUserId Bağlı olunan kullanıcı identifier bilgisi
     * @param newUserId Üye işyeri kullanıcıya ait olan yeni identifier değeri.(örn: tckn)
     * @param updateUserIdListener [UpdateUserIdListener]
     */
    fun updateUserId(
        jToken: String,
        accountKey: String?= null,
        currentUserId: String?=null,
        newUserId: String?=null,
        updateUserIdListener: UpdateUserIdListener
    ) {
        // Stores the JWT; no field is validated before sending.
        setAuthorizationToken(jToken)
        AccountService.apply {
            // Same fields as addUserId. The only differences are the endpoint UPDATE_USER_ID and the
            // wrapper UpdateUserIdReply below.
            val updateUserIdRequest = UpdateUserIdRequest(
                accountKey = accountKey,
                merchantId = merchantId,
                currentUserId = currentUserId,
                newUserId = newUserId,
                sourceChannel = "Android"
            )


            // Endpoint UPDATE_USER_ID with listener wrapper UpdateUserIdReply.
            client.send(
                Endpoint.UPDATE_USER_ID,
                null,
                gson.toJson(updateUserIdRequest),
                UpdateUserIdReply(updateUserIdListener)
            )
        }
    }

    /**
     * 3D Secure yapılacak iken çağrılması gereken fonksiyondur. Hizmet sonuç sonlandığında 3D Secure akışının
     * sonuç ekranını ve özetini döndürür.
     * @param jToken JWT Token
     * @param mpWebView Üye işyerinin göndermesi gereken mpwebview nesnesi
     * @param returnUrl Üye işyerine ait 3DS aksiyonu gereği olan geri dönüş url'i
     * @param transaction3DListener Transaction3DListener([onFailed][onSuccess])
     */
    fun start3DValidation(
        jToken : String,
        mpWebView: MPWebView,
        returnUrl: String?= null,
        transaction3DListener : Transaction3DListener
    ) {
        // Stores the JWT although no request body is built here; the work is handed to the
        // WebView.
        setAuthorizationToken(jToken)
        PaymentService.apply {
            // No service request is made. returnUrl, which may be null, and the Secure3DPageClient-wrapped
            // listener go to mpWebView.loadUrl, and the 3D result reaches the caller only through
            // that listener.
            mpWebView.loadUrl(
                returnUrl,
                Secure3DPageClient(transaction3DListener)
            )
        }
    }

    /**
     * Üye işyeri sisteminde kredi url'ine ihtiyaç duyduğunda çağrılan fonksiyondur. Boş bir alan döner.
     * Bu alanda bu akışın sonu için bir sonuç ekranı ve bir özet görüntülenir. Sistem bu akışın sonuna bilgi verecektir
     * @param jToken JWT Token
     * @param returnUrl Üye işyerine ait geri dönüş url'i
     * @param mpWebView Üye işyerinin göndermesi gereken mpwebview nesnesi
     * @param loanUrlListener [LoanUrlListener]
     */
    fun startLoanUrlValidation(
        jToken: String,
        returnUrl: String,
        mpWebView: MPWebView,
        loanUrlListener : LoanUrlListener
    ) {
        // Does not call setAuthorizationToken. jToken goes straight into this loadUrl overload, so
        // tokenAuthorization keeps whatever the previous call stored.
        LoanService.apply {
            // Parameter order differs from the declaration: jToken first, then returnUrl, then the
            // LoanPageClient-wrapped listener.
            mpWebView.loadUrl(
                jToken,
                returnUrl,
                LoanPageClient(loanUrlListener)
            )
        }
    }

    /**
     * Kullanıcının telefon numarasını güncellemek için kullanılan servistir.
     * @param jToken JWT Token
     * @param newMsisdn Kullanıcının güncellenmek istenen yeni numarası
     * @param accountKey Üye işyeri sistemindeki hesaplara ait identifier bilgi  si
     * @param updateUserMsisdnListener [UpdateUserMsisdnListener]
     */
    fun updateUserMsisdn(
        jToken: String,
        newMsisdn: String?=null,
        accountKey: String? = null,
        updateUserMsisdnListener: UpdateUserMsisdnListener
    ) {
        // Stores the JWT; newMsisdn is not checked for format here.
        setAuthorizationToken(jToken)
        AccountService.apply {
            // Only accountKey, the new number, merchantId and the channel are sent.
            val updateUserMsisdnRequest = UpdateUserMsisdnRequest(
                accountKey = accountKey,
                newMsisdn = newMsisdn,
                merchantId = merchantId,
                sourceChannel = "Android"
            )
            // Endpoint UPDATE_USER_MSISDN with listener wrapper UpdateUserMsisdnReply.
            client.send(
                Endpoint.UPDATE_USER_MSISDN,
                null,
                gson.toJson(updateUserMsisdnRequest),
                UpdateUserMsisdnReply(updateUserMsisdnListener)
            )
        }
    }

    /**
     * OTP'nin doğrulanması için kullanılan servistir. OTP servisi ile aynı json bilgisi döner. OTP'de alınan
     * onaycode'unu alır. Tekrar satirid ile birlikte yeniden gönderilmesi beklenir. Sonuç başarılı ise OTP sonucu gibi bilgiler döner.
     * @param jToken JWT Token
     * @param otpCode Üye işyerinin doğrulama için oluşturduğu onay kodunun(şifre veya otp) tutulduğu MPText nesnesi
     * @param verifyListener [VerifyListener]
     */
    fun verify(
        jToken: String,
        otpCode : MPText,
        verifyListener : VerifyListener
    ) {
        // Stores the JWT before the two validation stages run.
        setAuthorizationToken(jToken)
        // Runs with OtpService as receiver, as resendOtp does.
        OtpService.apply {

            // Like resendOtp, SessionState.token is read once, and the same value is checked and
            // then sent as userToken.
            val token = SessionState.token

            // An empty token fails with TokenIsEmpty before the OTP view is even examined.
            when {
                token.isEmpty()-> {
                    ValidationFailed(
                        MPError.TokenIsEmpty
                    )
                }
                else -> {
                    ValidationPassed()
                }
            }.let {
                // The token failure path logs through ErrorMessages, reports to onFailed and leaves verify.
                if (it is ValidationFailed) {
                    Loggable.pushLog(
                        ErrorMessages.message(
                            it.error,
                            ""
                        )
                    )
                    verifyListener.onFailed(
                        ServiceError(
                            it.error,
                            ErrorMessages.message(it.error, "")
                        )
                    )
                    return
                }
            }


            // The exact runtime class is compared, so a subclass of MPText fails with
            // NotMPTextField.
            // Checks run in order class, type, format, and the first failure decides the error.
            when{
                otpCode::class.java != MPText::class.java ->
                    ValidationFailed(
                        MPError.NotMPTextField
                    )
                // The view's type must be OTP or RTA. An MPText of any other type fails with
                // WrongEditTextType, and validate() is never called for it.
                otpCode.type != MPTextType.OTP && otpCode.type != MPTextType.RTA ->
                    ValidationFailed(
                        MPError.WrongEditTextType
                    )
                // validate() runs only after the class and type checks pass; false gives
                // WrongOtpFormat.
                !otpCode.validate() ->
                    ValidationFailed(
                        MPError.WrongOtpFormat
                    )
                else ->
                    ValidationPassed()
            }.let {
                if (it is ValidationFailed) {
                    // This stage logs the error's toString, while the token stage above logs the
                    // ErrorMessages message. The listener gets the ErrorMessages message in both cases.
                    Loggable.pushLog(it.error.toString())
                    verifyListener.onFailed(
                        ServiceError(
                            it.error,
                            ErrorMessages.message(it.error, "")
                        )
                    )
                    return
                }
            }

            // The OTP text is read through a new MasterPassTextHelper and sent as otpCode
            // without any cipher call, unlike card numbers and cvvs.
            val otpText = MasterPassTextHelper().getText(otpCode)

            val verifyRequest = VerifyRequest(
                otpCode = otpText,
                userToken = token
            )
            // Copies SessionState.referenceNumber into VERIFY's reference immediately before
            // sending, so the VERIFY endpoint carries the value it holds at this call.
            Endpoint.VERIFY.reference.number = SessionState.referenceNumber
            // Endpoint VERIFY with listener wrapper VerifyReply.
            client.send(
                Endpoint.VERIFY,
                null,
                gson.toJson(verifyRequest),
                VerifyReply(verifyListener)
            )
        }
    }

    /**
     * Delegates to NfcServices.nfcStop; it takes no JWT and touches no companion field.
     */
    fun stopNfc() {
        NfcServices.nfcStop()
    }

    /**
     * Called first by every service method except startLoanUrlValidation, stopNfc and readNfc;
     * each call replaces the value the previous one stored.
     */
    private fun setAuthorizationToken(jToken: String) {
        tokenAuthorization = jToken
    }

    /**
     * Kullanıcı masterpass kartını telefonun arka kısmına gösterecek. Bu işlemden sonra callback olarak mpNfcListener döner.
     * @param context context of current nfc operation
     * @param mpNfcListener [MpNfcListener]
     */
    fun readNfc(
        context: Context,
        mpNfcListener: MpNfcListener
    ) {
        // context and listener go straight to NfcServices.nfcMasterpass; no JWT is stored and no
        // request is built here.
        NfcServices.nfcMasterpass(context, mpNfcListener)
    }

    /**
     * Otomatik ödemeleri durdurmak için kullanılan servistir. Birden fazla ödeme kaydı olan kullanıcı için ödeme kayıtlarına dair nesneleri tutan listerden birinin productId ve userId values bilgileri verilmesi gerekir
     * @param jToken JWT Token
     * @param accountChangedEventName Üye işyeri sistemindeki hesaplara ait eventName bilgisini tutar.
     * @param accountKey Üüye işyeri sistemindeki hesaplara ait identifier bilgisi
     * @param authenticationMethod Kimlik doğrulama yöntemi
     * @param cardAlias Kart alias alanını taşıyan alan
     * @param requestReferenceNumber registerPurchase ve directPayment servisine və servislerinin ardından yapılacak complete cardregistration servisiyle mükmnellik kurmak için genel referans no
     * @param productId Ödemeyi silmek için tedarikçinin ürün numarası (otomatik oluşturulan Masterpass tarafından atanan Id)
     * @param recurringOrderDeleteListener [RecurringOrderDeleteListener]
     */
    fun recurringOrderDelete(
        jToken : String,
        accountChangedEventName: AccountChangeKind?= null,
        accountKey: String? = null,
        authenticationMethod: AuthType ?= null,
        cardAlias: String?= null,
        productId: String?=null,
        requestReferenceNumber: String? = null,
        recurringOrderDeleteListener: RecurringOrderDeleteListener
    ){
        // Stores the JWT; no field is validated before sending.
        setAuthorizationToken(jToken)
        AccountService.apply {

            // Sent as the enum constant's name, or null when no kind is given.
            val accountChangeEventName = accountChangedEventName?.name

            // Carries a device id from DeviceId.get() under deviceId, and authenticationMethod as its
            // authName.
            val recurringOrderDeleteRequest = RecurringOrderDeleteRequest(
                accountChangeEventName = accountChangeEventName,
                accountKey = accountKey,
                authenticationMethod = authenticationMethod?.authName,
                cardAlias = cardAlias,
                deviceId =DeviceId.get(),
                merchantId = merchantId,
                productId = productId,
                requestReferenceNumber = requestReferenceNumber,
                sourceChannel = "Android"
            )
            // Endpoint RECURRING_ORDER_DELETE with listener wrapper RecurringOrderDeleteReply.
            client.send(
                Endpoint.RECURRING_ORDER_DELETE,
                null,
                gson.toJson(recurringOrderDeleteRequest),
                RecurringOrderDeleteReply(recurringOrderDeleteListener)
            )
        }
    }

    /**
     * Otomatik ödemelere kayıt etmek için kullanılan servistir. Listeden bir nesne döner.
     * Bu listedeki nesnelerin birinin bilgileri tetiklenecek bir sonraki ödemede kullanılacak.
     * Her gönderilen servis isteğinde sourceChannel değerleri: Web, Android veya IOS olmalıdır.
     * (Web için sourceChannel Web /HTML versiyonu için)
     * @param jToken JWT Token
     * @param accountKey Üye işyeri sistemindeki hesaplara ait identifier bilgisi
     * @param cardAlias Kart alias bilgisi
     * @param productId Bir kartın birden farklı kombinasyonda birden fazla ürüne atanma sağlar. (productId, cardAlias ile eşleşen değerleri ayırt etmek için gereklidir)
     * @param authenticationMethod Kimlik doğrulama yöntemi
     * @param amountLimit Otomatik ödemeler tarafında ödenmesi gereken miktar. Önemli not!!! Bir sonraki ödeme için belirtilen miktar bilgisidir. Alt üye işyeri için bu bilgi üyeyle takibinizde bir gereksinim varsa bilgilerle birlikte incelenmelidir !!!
     * @param expireDate Ödeme tarihi
     * @param requestReferenceNumber registerPurchase ve directPayment servisine və servislerinin ardından yapılacak complete cardregistration servisiyle mükmnellik kurmak için genel referans no
     * @param recurringOrderListener [RecurringOrderListener]
     */
    fun recurringOrderRegister(
        jToken : String,
        accountKey: String?=null,
        cardAlias: String?= null,
        productId: String?= null,
        amountLimit: String?= null,
        expireDate: String?= null,
        authenticationMethod: AuthType ?= null,
        requestReferenceNumber: String? = null,
        recurringOrderListener: RecurringOrderListener
    ){
        // Stores the JWT; amountLimit and expireDate are plain strings passed through unchecked.
        setAuthorizationToken(jToken)
        AccountService.apply {

            // Includes a device id and authenticationMethod, which recurringOrderUpdate's body
            // does not carry.
            val recurringOrderRegisterRequest = RecurringOrderRegisterRequest(
                accountKey = accountKey,
                cardAlias =  cardAlias,
                merchantId = merchantId,
                productId = productId,
                amountLimit = amountLimit,
                expireDate = expireDate,
                sourceChannel = "Android",
                deviceID = DeviceId.get(),
                authenticationMethod = authenticationMethod?.authName,
                requestReferenceNumber = requestReferenceNumber
            )
            // Endpoint RECURRING_ORDER_REGISTER with listener wrapper RecurringOrderRegisterReply.
            client.send(
                Endpoint.RECURRING_ORDER_REGISTER,
                null,
                gson.toJson(recurringOrderRegisterRequest),
                RecurringOrderRegisterReply(recurringOrderListener)
            )
        }
    }

    /**
     * Otomatik ödemelerin güncellenmesi için kullanılan servistir. (Burada mevcuttaki verinin üzerine yazılması anlamına gelir.)
     * Listeden bir nesne döner.
     * @param jToken JWT Token
     * @param accountKey Üye işyeri sistemindeki hesaplara ait identifier bilgisi
     * @param amountLimit Günlük ya da eklenen para limiti değerini tutar
     * @param cardAlias Kart alias alanını taşıyan alan
     * @param expireDate Ödemenin geçerlilik süresi
     * @param productId Ürün numarası
     * @param requestReferenceNumber registerPurchase ve directPayment servisine və servislerinin ardından yapılacak complete cardregistration servisiyle mükmnellik kurmak için genel referans no
     * @param recurringOrderListener [RecurringOrderListener]
     */
    fun recurringOrderUpdate(
        jToken : String,
        accountKey: String?= null,
        amountLimit: String?=null,
        cardAlias: String?= null,
        expireDate: String?=null,
        productId: String?= null,
        requestReferenceNumber: String? = null,
        recurringOrderListener: RecurringOrderListener
    ){
        // Stores the JWT; no field is validated before sending.
        setAuthorizationToken(jToken)
        AccountService.apply {

            // Same identifying fields as register, with no device id or authentication method.
            // Null values are sent as given.
            val recurringOrderUpdateRequest = RecurringOrderUpdateRequest(
                accountKey = accountKey,
                amountLimit = amountLimit,
                cardAlias = cardAlias,
                expireDate = expireDate,
                merchantId = merchantId,
                productId = productId,
                requestReferenceNumber = requestReferenceNumber,
                sourceChannel =  "Android"
            )
            // Endpoint RECURRING_ORDER_UPDATE with wrapper RecurringOrderUpdateReply. It takes the
            // same RecurringOrderListener type as register, but register wraps it in
            // RecurringOrderRegisterReply and sends to RECURRING_ORDER_REGISTER.
            client.send(
                Endpoint.RECURRING_ORDER_UPDATE,
                null,
                gson.toJson(recurringOrderUpdateRequest),
                RecurringOrderUpdateReply(recurringOrderListener)
            )
        }
    }
}
