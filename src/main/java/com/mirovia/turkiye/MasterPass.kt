/*
 * Exposes the SDK's public calls. Each service method first stores the caller's JWT in the shared
 * tokenAuthorization field. It then builds a request model from its arguments, the configured
 * merchantId and terminalGroupId, and the fixed source channel "Android", and passes the JSON (a
 * map, for accountAccess) to a call on x, e0, e1, s0 or b2 with an f1 endpoint constant and a
 * listener wrapper. Configuration lives in the companion object, so all instances share it and the
 * latest constructor's values win. Card-bearing calls validate first and report failures through
 * the listener's onFailed before sending anything, while verify and resendOtp need a non-empty
 * k0.b from an earlier step.
 */
package com.mirovia.turkiye

import android.content.Context

import com.mirovia.a1
import com.mirovia.a2
import com.mirovia.b
import com.mirovia.b2
import com.mirovia.c0
import com.mirovia.c1
import com.mirovia.d
import com.mirovia.d0
import com.mirovia.d1
import com.mirovia.e0
import com.mirovia.e1
import com.mirovia.f
import com.mirovia.f1
import com.mirovia.i
import com.mirovia.i0
import com.mirovia.k
import com.mirovia.k0
import com.mirovia.m
import com.mirovia.o
import com.mirovia.p0
import com.mirovia.q
import com.mirovia.r0
import com.mirovia.s
import com.mirovia.s0
import com.mirovia.s1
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
import com.mirovia.u
import com.mirovia.u1
import com.mirovia.v1
import com.mirovia.w
import com.mirovia.w0
import com.mirovia.x
import com.mirovia.y0
import com.mirovia.y1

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

        // Everything up to the closing brace runs with x as the receiver. The unqualified c and d
        // below resolve in that scope.
        x.apply {
            // v1.a checks the whole MPCard. Only an i0 result stops the call; any other result
            // lets it go on to build the request.
            val validation = v1.a(card)
            if (validation is i0) {
                // The failure path logs the message built by p0.a from the error and an empty
                // string, then gives the same error and message to onFailed, so the log and the
                // callback always agree.
                Loggable.pushLog(
                    p0.a(
                        validation.a,
                        ""
                    )
                )
                addCardListener.onFailed(
                    ServiceError(
                        validation.a,
                        p0.a(validation.a, "")
                    )
                )
                // Because apply's lambda is inline, this return leaves addCard itself: no card
                // text is read and no request is sent after a failed validation.
                return
            }

            // The card number is read through x.b.getText and passed through x.a.b, and only that
            // result goes into cardNo; the view's raw text is not placed in the request.
            val cardNo = x.a.b(x.b.getText(card.cardNo))
            // The cvv is optional. A null card.cvv leaves CCVNumber null rather than sending an
            // empty value.
            val cvv89 = card.cvv?.let {
                x.a.b(x.b.getText(it))
            }
            // Combines the caller's fields with merchantId from the companion, expiry and holder
            // from the card, the accountKey string of accountKeyType, the authName of the auth
            // method and a device id from u1.a(). Null enums stay null.
            val addCardRequest = AddCardRequest(
                merchantId = merchantId,
                requestReferenceNumber = requestReferenceNumber,
                accountKey = accountKey,
                accountKeyType = accountKeyType?.accountKey,
                cardNo = cardNo,
                cardExpiry = card.getDate(),
                CCVNumber = cvv89,
                cardAlias = cardAlias,
                cardHolderName = card.getCardHolder(),
                userId = userId,
                sourceChannel = "Android",
                deviceID = u1.a(),
                isMsisdnValidatedByMerchant = isMsisdnValidatedByMerchant,
                authenticationMethod = authenticationMethod?.authName,
                additionalParams = additionalParams
            )
            // Sent to endpoint f1.d with a null second argument and the JSON body. Every
            // JSON-based call passes null there; only accountAccess fills that slot, with a map.
            // The listener is wrapped in d(...).
            c.a(
                f1.d,
                null, d.toJson(addCardRequest), d(addCardListener)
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
        x.apply {
            // Every field except merchantId and sourceChannel may be null and is serialised as
            // given; nothing checks that currentUserId and newUserId differ.
            val addUserIdRequest = AddUserIdRequest(
                accountKey = accountKey,
                merchantId = merchantId,
                currentUserId = currentUserId,
                newUserId = newUserId,
                sourceChannel = "Android"
            )
            // Uses endpoint f1.l and wrapper f. updateUserId builds a same-shaped body but sends
            // it to f1.i with wrapper u, so the two must not be swapped.
            c.a(
                f1.l,
                null,
                d.toJson(addUserIdRequest),
                f(addUserIdListener)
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
        x.apply {

            // An explicit responseToken takes priority; otherwise k0.b is used, the token verify
            // and resendOtp also read. Unlike those two methods, no emptiness check is made here,
            // so k0.b goes out whatever it holds.
            val regResponseToken= responseToken ?: k0.b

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
            // Endpoint f1.f with listener wrapper i.
            c.a(
                f1.f,
                null,
                d.toJson(completeRegistrationRequest),
                i(completeRegistrationListener)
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

        // Runs with e0 as receiver, the same object startLoanUrlValidation uses, so c, d and b
        // below resolve against e0 here.
        e0.apply {
            // A null cvc stays null. Otherwise the text from d.getText goes through c.b, and only
            // that result is sent.
            val cvcEncrypted = cvc?.let {
                c.b(d.getText(it))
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
            // Sent through e0.a.a to endpoint f1.u, with b.toJson for serialisation and the
            // listener wrapped in c0.
            e0.a.a(f1.u, null, b.toJson(loanRequest), c0(loanUrlResponseListener))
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
        // Runs with e1 as receiver, shared with payment, qrPayment, registerAndPurchase and
        // start3DValidation.
        e1.apply {

            // Checks run only when a card is given. The chain yields i0 for a failure or s1 for a
            // pass; when card is null, ?.let skips both this block and the one after it.
            card?.let {
                // A card whose checkBox exists but is unchecked fails with CheckboxNotSelected. A
                // null checkBox passes, because null == false is false, so cards built without a
                // checkbox are accepted.
                if (it.checkBox?.isChecked == false){
                    i0(
                        MPError.CheckboxNotSelected
                    )
                } else if (it.cardNo.javaClass != MPText::class.java) { // Kart bilgisini taşıyan view MPText tipinde değil ise...
                    i0(
                        MPError.NotMPTextField
                    )
                } else if (it.cvv?.javaClass != MPText::class.java && it.cvv != null) { // Kart cvv bilgisini taşıyan view MPText tipinde değil ise...
                    i0(
                        MPError.NotMPTextField
                    )
                } else {
                    // Field checks run in the order card number, expiry, cvv, and the first
                    // failure decides the error: a card with both a bad number and a bad date
                    // reports CardNoWrong only.
                    val cardDate = it.getDate()
                    // A match needs v1.a to return a value equal to i0(MPError.CardNoWrong). Any
                    // other value, including an i0 carrying a different error, lets the checks
                    // continue to the expiry date.
                    if(v1.a(it.cardNo) == i0(MPError.CardNoWrong)){
                        i0(
                            MPError.CardNoWrong
                        )
                    } else if(v1.a(cardDate) == i0(MPError.WrongExpiryDate)){
                        i0(
                            MPError.WrongExpiryDate
                        )
                    } else if (it.cvv != null){
                        // cvv was tested non-null in the branch condition just above, and v1.b
                        // checks its contents only when the earlier checks all passed.
                        val cvvValidation = v1.b(it.cvv!!)
                        if (cvvValidation == i0(MPError.CvvInvalid)){
                            i0(
                                MPError.CvvInvalid
                            )
                        } else {
                            // s1 marks success. The following let acts only on i0, so a success
                            // falls through to request building.
                            s1()
                        }
                    } else {
                        s1()
                    }
                }
            }?.let {
                // A failure is logged via p0.a, reported to onFailed, and ends directPayment
                // through the non-local return. The line after this block also returns silently
                // when no card was given.
                if (it is i0) { // Validation başarılı ya da başarısız geliyor. Başarısızsa çalışır...
                    Loggable.pushLog(
                        p0.a(
                            it.a,
                            ""
                        )
                    )
                    directPaymentListener.onFailed(
                        ServiceError(
                            it.a,
                            p0.a(it.a, "")
                        )
                    )
                    return
                }
            }

            // Kart verilmediyse istek gönderilmez
            if (card == null) return

            // Card number and cvv text are read with d.getText and passed through c.b within e1's
            // scope. A null cvv yields a null cvv field.
            val cardNo = c.b(d.getText(card.cardNo))
            val cardCVC = card.cvv?.let { c.b(d.getText(it)) }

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
                deviceID = u1.a(),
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
            // Endpoint f1.p with listener wrapper w0. payment uses the same listener type but f1.m
            // and y0.
            a.a(
                f1.p,
                null,
                b.toJson(directPaymentRequest),
                w0(directPaymentListener)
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
        x.apply {
            // accountKey may be null and is sent as is; there is no user id or device id in this
            // request.
            val linkToMerchantRequest = LinkToMerchantRequest(
                accountKey = accountKey,
                merchantId = merchantId,
                sourceChannel = "Android"
            )
            // Endpoint f1.j with listener wrapper k.
            c.a(
                f1.j,
                null,
                d.toJson(linkToMerchantRequest),
                k(linkToMerchantListener)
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
        // Runs with s0 as receiver. The cvv below is processed through x.a.b and x.b.getText by
        // qualified name, the same route addCard uses, not the c.b/d.getText route of payment.
        s0.apply {
            // recipientDetail is required and passed through unchanged. moneySendTypes is sent
            // under moneySendType as its enum name, and terminalGroupId comes from the companion.
            val moneySendRequest = MoneySendRequest(
                merchantId = merchantId,
                sender = sender,
                receiver = receiver,
                cvv = cvv?.let {
                    x.a.b(x.b.getText(it))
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
            // Endpoint f1.MONEY_SEND with listener wrapper r0.
            a.a(
                f1.MONEY_SEND,
                null,
                b.toJson(moneySendRequest),
                r0(moneySendResponseListener)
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

        // Runs with e1 as receiver, like directPayment, so c, d, a and b below resolve against e1.
        e1.apply {
            // cvv must be passed explicitly but may be null. Null leaves the request's cvv null,
            // so a payment by cardAlias alone sends no cvv. Unlike directPayment, nothing checks
            // the view's class before getText reads it.
            val encryptedCVV = cvv?.let {
                c.b(d.getText(it))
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
                deviceID = u1.a(),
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
            // Endpoint f1.m with listener wrapper y0.
            a.a(
                f1.m,
                null,
                b.toJson(payment),
                y0(paymentListener)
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
        e1.apply {
            // merchantIdQR is sent as merchantIdAccordingToQr and acquirerId as acquirerIcaNumber.
            // Unlike payment, this body has no terminalGroupId and no device id.
            val paymentRequest = PaymentQrRequest(
                currencyCode = currencyCode?.name,
                cvv = cvv?.let {
                    // The same cvv route as payment: text from d.getText through c.b, and null
                    // when no cvv is given.
                    c.b(d.getText(it))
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
            // Endpoint f1.n with listener wrapper a1.
            a.a(
                f1.n,
                null,
                b.toJson(paymentRequest),
                a1(paymentListener)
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
        e1.apply {

            // Validation runs only for a non-null card. Only the i0 branch acts, so any other
            // result from v1.a falls through to the request below.
            card?.let {
                when (val validation = v1.a(card = it)) {
                    is i0 -> {
                        // Logs the p0.a message for the error, then reports the same error and
                        // message to the listener.
                        Loggable.pushLog(
                            p0.a(
                                validation.a,
                                ""
                            )
                        )
                        initRegisterAndPurchaseListener.onFailed(
                            ServiceError(
                                validation.a,
                                p0.a(
                                    validation.a,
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
                // The card number goes through c.b on the text from d.getText; only that result is
                // sent.
                val cardNo = c.b(d.getText(it.cardNo))
                // The inner it shadows the card and refers to the cvv MPText. A null cvv sends a
                // null cvv field.
                val cardCVC = it.cvv?.let { c.b(d.getText(it)) }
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
                    deviceID = u1.a(),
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
                // Endpoint f1.t with listener wrapper c1.
                a.a(
                    f1.t,
                    null,
                    b.toJson(registerAndPurchaseRequest),
                    c1(initRegisterAndPurchaseListener)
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
        x.apply {
            // No device id or user id is sent; merchantId comes from the companion.
            val removeCardRequest = RemoveCardRequest(
                merchantId = merchantId,
                accountKey = accountKey,
                cardAlias = cardAlias,
                sourceChannel = "Android"
            )
            // Endpoint f1.h with listener wrapper s.
            c.a(
                f1.h,
                null,
                d.toJson(removeCardRequest),
                s(removeCardListener)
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
        // The JWT is stored, but the request body below carries the k0.b token instead.
        setAuthorizationToken(jToken)
        // Runs with b2 as receiver, as verify does.
        b2.apply {

            // k0.b is read once, and the same value is both checked and sent, so a change to k0.b
            // during the call does not split the two.
            val token = k0.b

            // The when produces i0(TokenIsEmpty) for an empty token, so with k0.b == "" the
            // listener fails and nothing is sent; any non-empty value yields s1.
            when {
                token.isEmpty()-> {
                    i0(
                        MPError.TokenIsEmpty
                    )
                }
                else -> {
                    s1()
                }
            }.let {
                // The failure path logs through p0.a, reports to onFailed and leaves resendOtp via
                // the non-local return.
                if (it is i0) {
                    Loggable.pushLog(
                        p0.a(
                            it.a,
                            ""
                        )
                    )
                    resendOtpListener.onFailed(
                        ServiceError(
                            it.a,
                            p0.a(it.a, "")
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
            // Endpoint f1.e with listener wrapper y1.
            a.a(
                f1.e,
                null,
                b.toJson(resendOtpRequest),
                y1(resendOtpListener)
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

        x.apply {
            // Null arguments become empty strings, so every key is always present. For example
            // accountKeyType = null and userId = "42" give AccountKeyType "" and UserId "42".
            val results: HashMap<String, Any> = HashMap()
            results["AccountKey"] =  accountKey ?: ""
            results["AccountKeyType"] = accountKeyType?.accountKey ?: ""
            // merchantId is stored as a boxed Long in the Any-typed map, not as a string.
            results["MerchantId"] =  merchantId
            results["UserId"] =  userId ?: ""
            // Same literal as the init log line; keep the two in step.
            results["SdkVersion"] = "2.6.2"
            results["SourceChannel"] = "Android"

            // The map goes in the second argument and the JSON argument is null, the reverse of
            // every other x call. Endpoint f1.g with listener wrapper b.
            c.a(
                f1.g,
                results,
                null,
                b(accountAccessRequestListener)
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
        x.apply {
            // Same fields as addUserId. The only differences are the endpoint f1.i and the wrapper
            // u below.
            val updateUserIdRequest = UpdateUserIdRequest(
                accountKey = accountKey,
                merchantId = merchantId,
                currentUserId = currentUserId,
                newUserId = newUserId,
                sourceChannel = "Android"
            )


            // Endpoint f1.i with listener wrapper u.
            c.a(
                f1.i,
                null,
                d.toJson(updateUserIdRequest),
                u(updateUserIdListener)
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
        e1.apply {
            // No service request is made. returnUrl, which may be null, and the d1-wrapped
            // listener go to mpWebView.loadUrl, and the 3D result reaches the caller only through
            // that listener.
            mpWebView.loadUrl(
                returnUrl,
                d1(transaction3DListener)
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
        e0.apply {
            // Parameter order differs from the declaration: jToken first, then returnUrl, then the
            // d0-wrapped listener.
            mpWebView.loadUrl(
                jToken,
                returnUrl,
                d0(loanUrlListener)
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
        x.apply {
            // Only accountKey, the new number, merchantId and the channel are sent.
            val updateUserMsisdnRequest = UpdateUserMsisdnRequest(
                accountKey = accountKey,
                newMsisdn = newMsisdn,
                merchantId = merchantId,
                sourceChannel = "Android"
            )
            // Endpoint f1.k with listener wrapper w.
            c.a(
                f1.k,
                null,
                d.toJson(updateUserMsisdnRequest),
                w(updateUserMsisdnListener)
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
        // Runs with b2 as receiver, as resendOtp does.
        b2.apply {

            // Like resendOtp, k0.b is read once, and the same value is checked and then sent as
            // userToken.
            val token = k0.b

            // An empty token fails with TokenIsEmpty before the OTP view is even examined.
            when {
                token.isEmpty()-> {
                    i0(
                        MPError.TokenIsEmpty
                    )
                }
                else -> {
                    s1()
                }
            }.let {
                // The token failure path logs through p0.a, reports to onFailed and leaves verify.
                if (it is i0) {
                    Loggable.pushLog(
                        p0.a(
                            it.a,
                            ""
                        )
                    )
                    verifyListener.onFailed(
                        ServiceError(
                            it.a,
                            p0.a(it.a, "")
                        )
                    )
                    return
                }
            }


            // The exact runtime class is compared, so a subclass of MPText fails with
            // NotMPTextField.
            val otpCheck = otpCode::class.java
            // Checks run in order class, type, format, and the first failure decides the error.
            when{
                otpCheck != MPText::class.java ->
                    i0(
                        MPError.NotMPTextField
                    )
                // The view's type must be OTP or RTA. An MPText of any other type fails with
                // WrongEditTextType, and validate() is never called for it.
                otpCode.type != MPTextType.OTP && otpCode.type != MPTextType.RTA ->
                    i0(
                        MPError.WrongEditTextType
                    )
                // validate() runs only after the class and type checks pass; false gives
                // WrongOtpFormat.
                !otpCode.validate() ->
                    i0(
                        MPError.WrongOtpFormat
                    )
                else ->
                    s1()
            }.let {
                if (it is i0) {
                    // This stage logs the error's toString, while the token stage above logs the
                    // p0.a message. The listener gets the p0.a message in both cases.
                    Loggable.pushLog((it.a).toString())
                    verifyListener.onFailed(
                        ServiceError(
                            it.a,
                            p0.a(it.a, "")
                        )
                    )
                    return
                }
            }

            // The OTP text is read through a new MasterPassTextHelper and sent as responseCode
            // without any c.b call, unlike card numbers and cvvs.
            val responseCode = MasterPassTextHelper().getText(otpCode)

            val verifyRequest = VerifyRequest(
                responseCode = responseCode,
                userToken = token
            )
            // Copies k0.a into f1.o.c.a immediately before sending, so the f1.o endpoint carries
            // the value k0.a holds at this call.
            f1.o.c.a = k0.a
            // Endpoint f1.o with listener wrapper a2.
            a.a(
                f1.o,
                null,
                b.toJson(verifyRequest),
                a2(verifyListener)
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
        x.apply {

            // Sent as the enum constant's name, or null when no kind is given.
            val accountChangeEventName = accountChangedEventName?.name

            // Carries a device id from u1.a() under deviceId, and authenticationMethod as its
            // authName.
            val recurringOrderDeleteRequest = RecurringOrderDeleteRequest(
                accountChangeEventName = accountChangeEventName,
                accountKey = accountKey,
                authenticationMethod = authenticationMethod?.authName,
                cardAlias = cardAlias,
                deviceId =u1.a(),
                merchantId = merchantId,
                productId = productId,
                requestReferenceNumber = requestReferenceNumber,
                sourceChannel = "Android"
            )
            // Endpoint f1.r with listener wrapper m.
            c.a(
                f1.r,
                null,
                d.toJson(recurringOrderDeleteRequest),
                m(recurringOrderDeleteListener)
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
        x.apply {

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
                deviceID = u1.a(),
                authenticationMethod = authenticationMethod?.authName,
                requestReferenceNumber = requestReferenceNumber
            )
            // Endpoint f1.q with listener wrapper o.
            c.a(
                f1.q,
                null,
                d.toJson(recurringOrderRegisterRequest),
                o(recurringOrderListener)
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
        x.apply {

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
            // Endpoint f1.s with wrapper q. It takes the same RecurringOrderListener type as
            // register, but register wraps it in o and sends to f1.q.
            c.a(
                f1.s,
                null,
                d.toJson(recurringOrderUpdateRequest),
                q(recurringOrderListener)
            )
        }
    }
}
