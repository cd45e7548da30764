/*
 * Stand-in for the payment API that com.mirovia.turkiye.MasterPass talks to (the real one is the
 * card scheme's server): a JDK HttpServer on a free loopback port, its state in memory, seeded from
 * stubs/data/mirovia-payment.json. It keeps merchants (with the secret key that decrypts card
 * numbers and CVVs), accounts with their cards, pending OTP steps, payments, loans and recurring
 * orders, and serves the 3-D Secure and loan pages, which redirect to the caller's return URL.
 * OTP codes it "sends by SMS" are kept in an outbox (sentCodes) for the person at the phone.
 * Replies: {"result": {...}} or {"exception": {"code", "message"}}; undecodable(op) makes the next
 * reply to that operation a cut-off body.
 */
package com.mirovia.stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.Base64
import java.util.concurrent.atomic.AtomicInteger
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class PaymentServer(seed: File = File("stubs/data/mirovia-payment.json")) : AutoCloseable {
    class Card(var alias: String, val number: String, val expiry: String?, val cvv: String?, val holder: String?,
               val issuer: String = "Mirovia Bank", val ica: String = "2030", var active: Boolean = true) {
        val masked get() = number.take(6) + "*".repeat(number.length - 10) + number.takeLast(4)
    }

    class Account(val accountKey: String, var msisdn: String, var userId: String?, val linkedMerchants: MutableSet<Long>,
                  val cards: MutableList<Card>, val recipientCards: MutableList<Card>)

    class Payment(val token: String, val rrn: String, val merchantId: Long, val amount: String?, val currency: String?,
                  val card: Card, var state: String)

    /** A step waiting for an OTP or a page: what completing it does. */
    private class Pending(val token: String, val rrn: String, val msisdn: String, var code: String, val complete: () -> Unit)

    val merchants = mutableMapOf<Long, String>()
    val accounts = mutableMapOf<String, Account>()
    val payments = mutableListOf<Payment>()
    val recurringOrders = mutableMapOf<Pair<String, String>, JsonObject>()
    val moneySends = mutableListOf<JsonObject>()
    /** SMS outbox: (phone number, code) in the order sent. */
    val sentCodes = mutableListOf<Pair<String, String>>()
    private val pending = mutableMapOf<String, Pending>()
    private val verified = mutableSetOf<String>()
    private val pages = mutableMapOf<String, Pending>()
    private val undecodable = mutableSetOf<String>()
    private val counter = AtomicInteger(1000)
    private val gson = Gson()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val baseUrl get() = "http://127.0.0.1:${server.address.port}"

    init {
        val data = JsonParser.parseString(seed.readText()).asJsonObject
        data.getAsJsonArray("merchants").forEach { merchants[it.asJsonObject["merchantId"].asLong] = it.asJsonObject["secretKey"].asString }
        data.getAsJsonArray("accounts").map { it.asJsonObject }.forEach { account ->
            fun cards(name: String) = account.getAsJsonArray(name).map { it.asJsonObject }.map {
                Card(it.s("alias")!!, it.s("number")!!, it.s("expiry"), it.s("cvv"), it.s("holder"), it.s("issuer")!!, it.s("ica")!!)
            }.toMutableList()
            accounts[account.s("accountKey")!!] = Account(account.s("accountKey")!!, account.s("accountKey")!!, account.s("userId"),
                account.getAsJsonArray("linkedMerchants").map { it.asLong }.toMutableSet(), cards("cards"), cards("recipientCards"))
        }
        server.createContext("/") { exchange ->
            try {
                synchronized(this) { handle(exchange) }
            } catch (e: Exception) {
                reply(exchange, 500, error("SERVER_ERROR", e.toString()))
            }
        }
        server.start()
    }

    /** The next reply to this operation ("verify", "directPayment", ...) is cut off and cannot be decoded. */
    fun undecodable(operation: String) = synchronized(this) { undecodable += operation }

    fun lastCodeSentTo(msisdn: String) = synchronized(this) { sentCodes.last { it.first == msisdn }.second }

    override fun close() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val segments = exchange.requestURI.path.split('/').filter { it.isNotEmpty() }
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=').decode() to it.substringAfter('=').decode() }
        when (segments.firstOrNull()) {
            "secure3d", "loan" -> if (segments.getOrNull(1) != "creditLoanUrl") return page(exchange, segments, query)
        }
        if (exchange.requestHeaders.getFirst("Authorization").orEmpty().removePrefix("Bearer ").isBlank()) {
            return reply(exchange, 401, error("UNAUTHORIZED", "A JWT is needed"))
        }
        val op = segments.lastOrNull().orEmpty()
        val body = if (exchange.requestMethod == "GET") gson.toJsonTree(query).asJsonObject
        else JsonParser.parseString(exchange.requestBody.reader().readText()).asJsonObject
        val answer = try {
            JsonObject().apply { add("result", operation(op, body, exchange)) }
        } catch (e: Refused) {
            return reply(exchange, 400, error(e.code, e.message!!))
        }
        val text = answer.toString()
        reply(exchange, 200, if (undecodable.remove(op)) text.dropLast(1) else text)
    }

    private class Refused(val code: String, message: String) : Exception(message)

    private fun refuse(code: String, message: String): Nothing = throw Refused(code, message)

    private fun operation(op: String, body: JsonObject, exchange: HttpExchange): JsonObject {
        val merchantId by lazy { (body.s("merchantId") ?: body.s("MerchantId"))?.toLong() ?: refuse("MERCHANT_NOT_FOUND", "No merchant id") }
        val secret by lazy { merchants[merchantId] ?: refuse("MERCHANT_NOT_FOUND", "Unknown merchant $merchantId") }
        fun account(key: String? = body.s("accountKey")) = accounts[key] ?: refuse("ACCOUNT_NOT_FOUND", "No account $key")
        fun linked(key: String? = body.s("accountKey")) = account(key).also {
            if (merchantId !in it.linkedMerchants) refuse("ACCOUNT_NOT_LINKED_TO_MERCHANT", "Account not linked to merchant")
        }
        fun savedCard(account: Account, alias: String? = body.s("cardAlias")) =
            account.cards.firstOrNull { it.alias == alias && it.active } ?: refuse("CARD_NOT_FOUND", "No card $alias")
        fun plain(name: String) = body.s(name)?.let { decrypt(secret, it) }
        return when (op) {
            "accountAccess" -> {
                val account = linked(body.s("AccountKey")?.ifEmpty { null } ?: accounts.values.firstOrNull { it.userId == body.s("UserId") }?.accountKey)
                obj("accountKey" to account.accountKey, "accountState" to "ACTIVE", "accountInformation" to mapOf("isAccountLinked" to true),
                    "cards" to account.cards.filter { it.active }.mapIndexed { index, card -> cardJson(card, index == 0) },
                    "recipientCards" to account.recipientCards.map {
                        mapOf("cardAlias" to it.alias, "maskedCardNumber" to it.masked, "uniqueCardNumber" to unique(it),
                            "cardIssuerIcaNumber" to it.ica, "productName" to it.issuer)
                    })
            }
            "addCard" -> {
                val account = accounts.getOrPut(body.s("accountKey") ?: refuse("ACCOUNT_NOT_FOUND", "No account key")) {
                    Account(body.s("accountKey")!!, body.s("accountKey")!!, body.s("userId"), mutableSetOf(), mutableListOf(), mutableListOf())
                }
                val card = newCard(account, body.s("accountAliasName"), plain("cardNumber"), body.s("expiryDate"), plain("cvv"), body.s("cardHolderName"))
                otpStep(account.msisdn) { card.active = true }
            }
            "verify" -> {
                val step = pending[body.s("token")] ?: refuse("TOKEN_NOT_FOUND", "No step waits for this token")
                if (exchange.requestHeaders.getFirst("X-Reference-Number") != step.rrn) refuse("REFERENCE_MISMATCH", "Wrong reference number")
                if (body.s("otpCode") != step.code) refuse("OTP_WRONG", "The code is wrong")
                pending.remove(step.token)
                verified += step.token
                step.complete()
                obj("isVerified" to true, "responseCode" to "0000", "description" to "Verified", "token" to step.token,
                    "retrievalReferenceNumber" to step.rrn)
            }
            "resendOtp" -> {
                val step = pending[body.s("token")] ?: refuse("TOKEN_NOT_FOUND", "No step waits for this token")
                step.code = sendCode(step.msisdn)
                general("5001", "The code was sent again", step.token, step.rrn)
            }
            "completeRegistration" -> {
                val token = body.s("token")
                if (token !in verified) refuse("REGISTRATION_NOT_VERIFIED", "The registration is not verified")
                val account = account()
                account.linkedMerchants += merchantId
                body.s("accountAlias")?.let { alias -> account.cards.lastOrNull()?.alias = alias }
                general("0000", "Registration completed", token, rrn())
            }
            "linkToMerchant" -> {
                val account = account()
                val card = account.cards.firstOrNull { it.active }
                val reply = if (merchantId in account.linkedMerchants) general("0000", "Already linked", null, rrn())
                else otpStep(account.msisdn) { account.linkedMerchants += merchantId }
                reply.apply { addProperty("cardIssuerName", card?.issuer); addProperty("maskedPan", card?.masked) }
            }
            "addUserId" -> account().run {
                if (userId != null && userId != body.s("currentUserId")) refuse("USER_ID_MISMATCH", "The account has another user id")
                userId = body.s("newUserId"); general("0000", "User id added", null, rrn())
            }
            "updateUserId" -> linked().run {
                if (userId != body.s("currentUserId")) refuse("USER_ID_MISMATCH", "The account has another user id")
                userId = body.s("newUserId"); general("0000", "User id updated", null, rrn())
            }
            "updateUserMsisdn" -> linked().run {
                msisdn = body.s("newMsisdn") ?: refuse("MSISDN_MISSING", "No new number"); general("0000", "Phone number updated", null, rrn())
            }
            "removeCard" -> linked().run {
                val card = savedCard(this)
                cards.remove(card)
                obj("clientId" to (accounts.keys.indexOf(accountKey) + 1), "refNo" to rrn())
            }
            "payment", "qrPayment" -> {
                val card = savedCard(linked())
                plain("cvc")?.let { if (it != card.cvv) refuse("CVV_WRONG", "The CVV is wrong") }
                pay(merchantId, card, body, needsOtp = body.s("authenticationMethod") == "Otp")
            }
            "directPayment", "registerAndPurchase" -> {
                val number = plain("cardNumber") ?: refuse("CARD_NOT_FOUND", "No card number")
                val card = if (op == "directPayment") Card("", number, body.s("expiryDate"), plain("cvc"), body.s("cardHolderName"))
                else newCard(account(), body.s("cardAlias"), number, body.s("expiryDate"), plain("cvc"), body.s("cardHolderName"))
                pay(merchantId, card, body, needsOtp = op == "registerAndPurchase" || body.s("authenticationMethod") == "Otp").apply {
                    if (op == "registerAndPurchase") { addProperty("cardId", unique(card)); addProperty("currencyCode", body.s("currencyCode")) }
                }
            }
            "moneySend" -> {
                val sender = linked(body.s("AccountKey"))
                val card = sender.cards.firstOrNull { it.active } ?: refuse("CARD_NOT_FOUND", "The sender has no card")
                plain("Cvv")?.let { if (it != card.cvv) refuse("CVV_WRONG", "The CVV is wrong") }
                val to = body.getAsJsonObject("RecipientDetail")?.s("CardAlias")
                if (sender.recipientCards.none { it.alias == to }) refuse("RECIPIENT_NOT_FOUND", "No recipient card $to")
                moneySends += body
                obj("responseCode" to "0000", "description" to "Money sent", "token" to token(), "retrievalReferenceNumber" to rrn(),
                    "maskedNumber" to card.masked)
            }
            "creditLoanUrl" -> {
                val token = token()
                val rrn = rrn()
                pages[token] = Pending(token, rrn, "", "", {})
                val page = "$baseUrl/loan/page?token=$token"
                obj("responseCode" to "0000", "description" to "Loan page ready", "token" to token, "retrievalReferenceNumber" to rrn,
                    "urlIFrame" to page, "urlIFrameSuccess" to "$page&result=success", "urlIFrameFail" to "$page&result=fail")
            }
            "recurringOrderRegister", "recurringOrderUpdate", "recurringOrderDelete" -> {
                val account = linked()
                val key = account.accountKey to (body.s("productId") ?: refuse("PRODUCT_MISSING", "No product id"))
                val order = recurringOrders[key]
                when (op) {
                    "recurringOrderRegister" -> {
                        if (order != null) refuse("ORDER_EXISTS", "A recurring order exists for this product")
                        savedCard(account)
                        recurringOrders[key] = body
                        general("0000", "Recurring order registered", null, rrn())
                    }
                    "recurringOrderUpdate" -> {
                        order ?: refuse("ORDER_NOT_FOUND", "No recurring order for this product")
                        body.entrySet().filter { !it.value.isJsonNull }.forEach { order.add(it.key, it.value) }
                        general("0000", "Recurring order updated", null, rrn())
                    }
                    else -> {
                        order ?: refuse("ORDER_NOT_FOUND", "No recurring order for this product")
                        recurringOrders.remove(key)
                        obj("responseCode" to "0000", "description" to "Recurring order deleted", "msisdn" to account.msisdn,
                            "maskedAccountNo" to savedCard(account, order.s("cardAlias")).masked, "retrievalReferenceNumber" to rrn())
                    }
                }
            }
            else -> refuse("NOT_FOUND", "No operation $op")
        }
    }

    /** A payment: done at once, after an OTP, or after the 3-D Secure page when secure3DModel asks for it; completing it saves the card that register-and-purchase made. */
    private fun pay(merchantId: Long, card: Card, body: JsonObject, needsOtp: Boolean): JsonObject {
        val payment = Payment(token(), rrn(), merchantId, body.s("amount"), body.s("currencyCode"), card, "PENDING")
        payments += payment
        val base = obj("token" to payment.token, "retrievalReferenceNumber" to payment.rrn, "maskedNumber" to card.masked,
            "terminalGroupId" to body.s("terminalGroupId"))
        if (body.s("secure3DModel") == "Secure_3D_ONLY_TEST") {
            pages[payment.token] = Pending(payment.token, payment.rrn, "", "", { card.active = true; payment.state = "PAID" })
            val page = "$baseUrl/secure3d/page?token=${payment.token}"
            return base.apply {
                addProperty("responseCode", "5010"); addProperty("description", "3-D Secure needed")
                addProperty("url3d", page); addProperty("url3dSuccess", "$page&result=success"); addProperty("url3dFail", "$page&result=fail")
            }
        }
        if (needsOtp) {
            val msisdn = accounts.values.firstOrNull { card in it.cards }?.msisdn ?: body.s("accountKey").orEmpty()
            pending[payment.token] = Pending(payment.token, payment.rrn, msisdn, sendCode(msisdn)) { card.active = true; payment.state = "PAID" }
            return base.apply { addProperty("responseCode", "5001"); addProperty("description", "OTP needed") }
        }
        payment.state = "PAID"
        return base.apply { addProperty("responseCode", "0000"); addProperty("description", "Paid") }
    }

    private fun otpStep(msisdn: String, complete: () -> Unit): JsonObject {
        val step = Pending(token(), rrn(), msisdn, sendCode(msisdn), complete)
        pending[step.token] = step
        return general("5001", "OTP needed", step.token, step.rrn)
    }

    private fun newCard(account: Account, alias: String?, number: String?, expiry: String?, cvv: String?, holder: String?): Card {
        if (number == null || !number.all(Char::isDigit)) refuse("CARD_NUMBER_WRONG", "The card number cannot be read")
        if (account.cards.any { it.number == number && it.active }) refuse("CARD_EXISTS", "The card is saved already")
        return Card(alias ?: "Card ${account.cards.size + 1}", number, expiry, cvv, holder, active = false).also { account.cards += it }
    }

    /** The 3-D Secure and loan pages: a page with confirm and cancel links that redirect to returnUrl. */
    private fun page(exchange: HttpExchange, segments: List<String>, query: Map<String, String>) {
        val step = pages[query["token"]] ?: return reply(exchange, 404, "No such page", "text/plain")
        val loan = segments[0] == "loan"
        if (loan && exchange.requestHeaders.getFirst("Authorization").orEmpty().removePrefix("Bearer ").isBlank()) {
            return reply(exchange, 401, "A JWT is needed", "text/plain")
        }
        val back = query["returnUrl"] ?: "$baseUrl/${segments[0]}/page?token=${step.token}"
        fun link(action: String) = "/${segments[0]}/$action?token=${step.token}&returnUrl=${back.encode()}"
        when (segments.getOrNull(1)) {
            "page" -> reply(exchange, 200, "<html><body><a id=\"confirm\" href=\"${link("confirm")}\">Confirm</a> " +
                "<a id=\"cancel\" href=\"${link("cancel")}\">Cancel</a></body></html>", "text/html")
            "confirm" -> {
                pages.remove(step.token)
                step.complete()
                redirect(exchange, "$back${if ('?' in back) '&' else '?'}token=${step.token}&responseCode=0000&description=" +
                    (if (loan) "Loan approved" else "3-D Secure completed").encode())
            }
            else -> {
                pages.remove(step.token)
                redirect(exchange, "$back${if ('?' in back) '&' else '?'}token=${step.token}&responseCode=" +
                    (if (loan) "LOAN_CANCELLED" else "3DS_CANCELLED") + "&description=" + "Cancelled by the user".encode())
            }
        }
    }

    private fun sendCode(msisdn: String) = (100000 + (counter.incrementAndGet() * 7919) % 900000).toString().also { sentCodes += msisdn to it }

    private fun token() = "T" + counter.incrementAndGet()

    private fun rrn() = "R" + counter.incrementAndGet()

    private fun unique(card: Card) = MessageDigest.getInstance("SHA-256").digest(card.number.toByteArray()).take(8).joinToString("") { "%02x".format(it) }

    private fun cardJson(card: Card, default: Boolean) = mapOf("cardAlias" to card.alias, "cardState" to "ACTIVE", "maskedCardNumber" to card.masked,
        "uniqueCardNumber" to unique(card), "cardType" to if (card.number.startsWith("4")) "VISA" else "MASTERCARD", "productName" to card.issuer,
        "cardBin" to card.number.take(6), "cardIssuerIcaNumber" to card.ica, "cardValidationType" to "OTP", "isDefaultCard" to default,
        "isEightDigit" to false, "isCardCreditOrSupportedDebit" to true, "isIssuerOtpSupported" to true, "eftCode" to card.ica,
        "expireSoon" to false, "isExpired" to false, "isMasterpassMember" to true)

    private fun general(code: String, description: String, token: String?, rrn: String) =
        obj("responseCode" to code, "description" to description, "token" to token, "retrievalReferenceNumber" to rrn)

    private fun obj(vararg fields: Pair<String, Any?>) = gson.toJsonTree(mapOf(*fields)).asJsonObject

    private fun error(code: String, message: String) = obj("exception" to mapOf("code" to code, "message" to message)).toString()

    /** Decrypts what the SDK's card cipher wrote with the merchant's secret key. */
    private fun decrypt(secret: String, text: String): String {
        val bytes = Base64.getDecoder().decode(text)
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(secret.toByteArray()), "AES"),
            IvParameterSpec(bytes.copyOf(16)))
        return String(cipher.doFinal(bytes.copyOfRange(16, bytes.size)))
    }

    private fun redirect(exchange: HttpExchange, location: String) {
        exchange.responseHeaders.add("Location", location)
        reply(exchange, 302, "", "text/plain")
    }

    private fun reply(exchange: HttpExchange, status: Int, text: String, type: String = "application/json") {
        val bytes = text.toByteArray()
        exchange.responseHeaders.add("Content-Type", "$type; charset=utf-8")
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun JsonObject.s(name: String) = get(name)?.takeIf { it.isJsonPrimitive }?.asString

    private fun String.decode() = URLDecoder.decode(this, "UTF-8")

    private fun String.encode() = URLEncoder.encode(this, "UTF-8")
}
