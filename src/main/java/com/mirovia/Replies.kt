/*
 * The listener wrappers the service calls hand to the HTTP client: each reads its reply into the
 * listener's result type (ReplyHandler) and calls the listener.
 */
package com.mirovia

import com.mirovia.turkiye.listener.AccountAccessRequestListener
import com.mirovia.turkiye.listener.AddCardListener
import com.mirovia.turkiye.listener.AddUserIdListener
import com.mirovia.turkiye.listener.CompleteRegistrationListener
import com.mirovia.turkiye.listener.InitRegisterAndPurchaseListener
import com.mirovia.turkiye.listener.LinkToMerchantListener
import com.mirovia.turkiye.listener.LoanUrlResponseListener
import com.mirovia.turkiye.listener.MoneySendResponseListener
import com.mirovia.turkiye.listener.PaymentResponseListener
import com.mirovia.turkiye.listener.RecurringOrderDeleteListener
import com.mirovia.turkiye.listener.RecurringOrderListener
import com.mirovia.turkiye.listener.RemoveCardListener
import com.mirovia.turkiye.listener.ResendOtpListener
import com.mirovia.turkiye.listener.UpdateUserIdListener
import com.mirovia.turkiye.listener.UpdateUserMsisdnListener
import com.mirovia.turkiye.listener.VerifyListener
import com.mirovia.turkiye.models.account.CardResponse
import com.mirovia.turkiye.models.account.GeneralAccountResponse
import com.mirovia.turkiye.models.account.GeneralAccountResponseWith3D
import com.mirovia.turkiye.models.account.LinkToMerchantResponse
import com.mirovia.turkiye.models.account.RecurringOrderDeleteResponse
import com.mirovia.turkiye.models.account.RemoveCardResponse
import com.mirovia.turkiye.models.loan.LoanResponse
import com.mirovia.turkiye.models.payment.PaymentResponse
import com.mirovia.turkiye.models.payment.RegisterAndPurchaseResponse
import com.mirovia.turkiye.models.validateflow.VerifyResponse

/** qrPayment */
class QrPaymentReply(listener: PaymentResponseListener) : ReplyHandler<PaymentResponse>(PaymentResponse::class.java, listener::onSuccess, listener::onFailed)

/** verify */
class VerifyReply(listener: VerifyListener) : ReplyHandler<VerifyResponse>(VerifyResponse::class.java, listener::onSuccess, listener::onFailed)

/** accountAccess */
class AccountAccessReply(listener: AccountAccessRequestListener) : ReplyHandler<CardResponse>(CardResponse::class.java, listener::onSuccess, listener::onFailed)

/** creditLoanUrl */
class CreditLoanUrlReply(listener: LoanUrlResponseListener) : ReplyHandler<LoanResponse>(LoanResponse::class.java, listener::onSuccess, listener::onFailed)

/** registerAndPurchase */
class RegisterAndPurchaseReply(listener: InitRegisterAndPurchaseListener) : ReplyHandler<RegisterAndPurchaseResponse>(RegisterAndPurchaseResponse::class.java, listener::onSuccess, listener::onFailed)

/** addCard */
class AddCardReply(listener: AddCardListener) : ReplyHandler<GeneralAccountResponseWith3D>(GeneralAccountResponseWith3D::class.java, listener::onSuccess, listener::onFailed)

/** addUserId */
class AddUserIdReply(listener: AddUserIdListener) : ReplyHandler<GeneralAccountResponse>(GeneralAccountResponse::class.java, listener::onSuccess, listener::onFailed)

/** completeRegistration */
class CompleteRegistrationReply(listener: CompleteRegistrationListener) : ReplyHandler<GeneralAccountResponse>(GeneralAccountResponse::class.java, listener::onSuccess, listener::onFailed)

/** linkToMerchant */
class LinkToMerchantReply(listener: LinkToMerchantListener) : ReplyHandler<LinkToMerchantResponse>(LinkToMerchantResponse::class.java, listener::onSuccess, listener::onFailed)

/** recurringOrderDelete */
class RecurringOrderDeleteReply(listener: RecurringOrderDeleteListener) : ReplyHandler<RecurringOrderDeleteResponse>(RecurringOrderDeleteResponse::class.java, listener::onSuccess, listener::onFailed)

/** recurringOrderRegister */
class RecurringOrderRegisterReply(listener: RecurringOrderListener) : ReplyHandler<GeneralAccountResponse>(GeneralAccountResponse::class.java, listener::onSuccess, listener::onFailed)

/** recurringOrderUpdate */
class RecurringOrderUpdateReply(listener: RecurringOrderListener) : ReplyHandler<GeneralAccountResponse>(GeneralAccountResponse::class.java, listener::onSuccess, listener::onFailed)

/** moneySend */
class MoneySendReply(listener: MoneySendResponseListener) : ReplyHandler<PaymentResponse>(PaymentResponse::class.java, listener::onSuccess, listener::onFailed)

/** removeCard */
class RemoveCardReply(listener: RemoveCardListener) : ReplyHandler<RemoveCardResponse>(RemoveCardResponse::class.java, listener::onSuccess, listener::onFailed)

/** updateUserId */
class UpdateUserIdReply(listener: UpdateUserIdListener) : ReplyHandler<GeneralAccountResponse>(GeneralAccountResponse::class.java, listener::onSuccess, listener::onFailed)

/** updateUserMsisdn */
class UpdateUserMsisdnReply(listener: UpdateUserMsisdnListener) : ReplyHandler<GeneralAccountResponse>(GeneralAccountResponse::class.java, listener::onSuccess, listener::onFailed)

/** directPayment */
class DirectPaymentReply(listener: PaymentResponseListener) : ReplyHandler<PaymentResponse>(PaymentResponse::class.java, listener::onSuccess, listener::onFailed)

/** payment */
class PaymentReply(listener: PaymentResponseListener) : ReplyHandler<PaymentResponse>(PaymentResponse::class.java, listener::onSuccess, listener::onFailed)

/** resendOtp */
class ResendOtpReply(listener: ResendOtpListener) : ReplyHandler<GeneralAccountResponse>(GeneralAccountResponse::class.java, listener::onSuccess, listener::onFailed)
