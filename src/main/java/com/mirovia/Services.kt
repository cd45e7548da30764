/*
 * The SDK's service layer behind MasterPass: the holders AccountService, LoanService,
 * PaymentService, MoneySendService and OtpService (each an HTTP client, Gson and, where card data
 * is sent, the card cipher and text reader), the Endpoints, the SessionState and the DeviceId.
 * Replies reach the listeners through the ReplyHandler wrappers in Replies.kt.
 */
package com.mirovia

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Base64
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.mirovia.turkiye.MasterPass
import com.mirovia.turkiye.enums.MPError
import com.mirovia.turkiye.models.general.MPResponse
import com.mirovia.turkiye.response.ServiceError
import com.mirovia.turkiye.view.MasterPassTextHelper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.IOException
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/** Account service. */
object AccountService {
    val cipher = CardCipher()
    val textHelper = MasterPassTextHelper()
    val client = ServiceClient()
    val gson = Gson()
}

/** Loan service. */
object LoanService {
    val client = ServiceClient()
    val gson = Gson()
    val cipher = CardCipher()
    val textHelper = MasterPassTextHelper()
}

/** Payment service. */
object PaymentService {
    val client = ServiceClient()
    val gson = Gson()
    val cipher = CardCipher()
    val textHelper = MasterPassTextHelper()
}

/** Money send service. */
object MoneySendService {
    val client = ServiceClient()
    val gson = Gson()
}

/** OTP service. */
object OtpService {
    val client = ServiceClient()
    val gson = Gson()
}

/**
 * The API's endpoints, each a path below MasterPass.baseUrl, and the headers the client sends.
 * ACCOUNT_ACCESS is a GET with its map as query parameters; the others POST their JSON.
 * The last path segment names the operation (ServiceClient.rawReply).
 */
enum class Endpoint(val path: String) {
    ADD_CARD("account/addCard"),
    ADD_USER_ID("account/addUserId"),
    COMPLETE_REGISTRATION("account/completeRegistration"),
    CREDIT_LOAN_URL("loan/creditLoanUrl"),
    DIRECT_PAYMENT("payment/directPayment"),
    LINK_TO_MERCHANT("account/linkToMerchant"),
    MONEY_SEND("moneySend/moneySend"),
    PAYMENT("payment/payment"),
    QR_PAYMENT("payment/qrPayment"),
    REGISTER_AND_PURCHASE("payment/registerAndPurchase"),
    REMOVE_CARD("account/removeCard"),
    RESEND_OTP("otp/resendOtp"),
    ACCOUNT_ACCESS("account/accountAccess"),
    UPDATE_USER_ID("account/updateUserId"),
    VERIFY("otp/verify"),
    RECURRING_ORDER_DELETE("recurringOrder/recurringOrderDelete"),
    RECURRING_ORDER_REGISTER("recurringOrder/recurringOrderRegister"),
    RECURRING_ORDER_UPDATE("recurringOrder/recurringOrderUpdate"),
    UPDATE_USER_MSISDN("account/updateUserMsisdn");

    /**
     * The reference number this endpoint sends in the REFERENCE header when set (VERIFY's is
     * SessionState.referenceNumber).
     */
    val reference = EndpointReference()

    companion object {
        const val AUTHORIZATION = "Authorization"
        const val LANGUAGE = "Accept-Language"
        const val SDK_VERSION = "X-Sdk-Version"
        const val REFERENCE = "X-Reference-Number"
    }
}

class EndpointReference {
    var number: String? = null
}

/** Session state taken from the replies (ReplyHandler). */
object SessionState {
    /** The reference number of the last reply that carried one; verify sends it. */
    var referenceNumber: String? = null

    /** The token of the last reply that carried one; verify, resendOtp and completeRegistration send it. */
    var token: String = ""

    /** The 3-D Secure page of the last reply that returned one (MPWebView). */
    var secure3DPage: String? = null

    /** The loan page of the last loan reply (MPWebView). */
    var loanPage: String? = null
}

/** The device id sent with cards and payments: the same for every call on one device. */
object DeviceId {
    fun get(): String =
        UUID.nameUUIDFromBytes("${Build.MANUFACTURER}|${Build.MODEL}|${Build.FINGERPRINT}".toByteArray()).toString()
}

/**
 * Encrypts card numbers and CVVs with the merchant secret key given at set-up (MasterPass.mSecretKey):
 * AES-CBC under the key's SHA-256, Base64 of a random IV followed by the cipher text.
 */
class CardCipher {
    fun encrypt(text: String): String {
        val key = MessageDigest.getInstance("SHA-256").digest((MasterPass.mSecretKey ?: "").toByteArray())
        val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
        return Base64.encodeToString(iv + cipher.doFinal(text.toByteArray()), Base64.NO_WRAP)
    }
}

/**
 * Sends one request to MasterPass.baseUrl + the endpoint's path with the caller's JWT, and hands the
 * reply to the wrapper on the main thread. A base URL that makes no valid URL fails with
 * MPError.MalformedHost before anything is sent.
 */
class ServiceClient {
    fun send(endpoint: Endpoint, map: HashMap<String, Any>?, json: String?, callback: ReplyHandler<*>) {
        val url = HttpUrl.parse("${MasterPass.baseUrl}/${endpoint.path}")
        if (url == null) {
            callback.failed(ServiceError(MPError.MalformedHost, "Malformed host in base URL ${MasterPass.baseUrl}"))
            return
        }
        val request = Request.Builder()
            .header(Endpoint.AUTHORIZATION, "Bearer ${MasterPass.tokenAuthorization}")
            .header(Endpoint.LANGUAGE, MasterPass.language ?: "tr-TR")
            .header(Endpoint.SDK_VERSION, "2.6.2")
        endpoint.reference.number?.let { request.header(Endpoint.REFERENCE, it) }
        if (map != null) {
            request.url(url.newBuilder().apply { map.forEach { (k, v) -> addQueryParameter(k, v.toString()) } }.build())
        } else {
            request.url(url).post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json ?: "{}"))
        }
        http.newCall(request.build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                main.post { callback.failed(ServiceError(MPError.ConnectionError, e.message)) }
            }

            override fun onResponse(call: Call, response: Response) {
                val body = response.use { it.body()?.string().orEmpty() }
                raw[endpoint.path.substringAfterLast('/')] = body
                main.post { callback.deliver(body) }
            }
        })
    }

    companion object {
        private val http = OkHttpClient()
        private val main = Handler(Looper.getMainLooper())
        private val raw = ConcurrentHashMap<String, String>()

        /** The body of the last reply to an operation ("verify", "directPayment", ...), as received. */
        @JvmStatic
        fun rawReply(operation: String): String? = raw[operation]
    }
}

/**
 * The supertype of the listener wrappers. A reply is {"result": {...}} or, for an error,
 * {"exception": {"code", "message"}}; a body that is neither fails with ResponseDecodeFailure.
 * A result's token, reference number and page URLs are kept in SessionState for the steps that follow.
 */
abstract class ReplyHandler<T>(
    private val type: Class<T>,
    private val success: (MPResponse<T>) -> Unit,
    val failed: (ServiceError) -> Unit
) {
    fun deliver(body: String) {
        val result = try {
            val reply = JsonParser.parseString(body).asJsonObject
            reply.getAsJsonObject("exception")?.let {
                val message = it.text("message")
                failed(ServiceError(MPError.ServiceFailure, message, ServiceError.ExceptionResponse(it.text("code"), message)))
                return
            }
            val json = reply.getAsJsonObject("result")
            // the token and the reference number that verify sends belong to the same reply
            json.text("token")?.takeIf { it.isNotEmpty() }?.let { SessionState.token = it; json.text("retrievalReferenceNumber")?.let { r -> SessionState.referenceNumber = r } }
            json.text("url3d")?.let { SessionState.secure3DPage = it }
            json.text("urlIFrame")?.let { SessionState.loanPage = it }
            gson.fromJson(json, type)
        } catch (e: RuntimeException) {
            failed(ServiceError(MPError.ResponseDecodeFailure, "Reply could not be read: ${e.message}"))
            return
        }
        success(MPResponse(result))
    }

    private fun JsonObject.text(name: String): String? = get(name)?.takeIf { it.isJsonPrimitive }?.asString

    private companion object {
        val gson = Gson()
    }
}
