/*
 * Payment state lives in the shared maps and in PassoBankBackend's card objects, which are changed
 * in place. A payment goes from posformnew, where it is stored as "waiting", through
 * /3dsecure/page to /3dsecure/verify, where a matching code marks it "paid" and a wrong one
 * "failed". The bank server answers 404 for any form whose payment id it doesn't know.
 * storedcards/save succeeds only after the customer's latest such paid payment used a typed card
 * number rather than a saved token, and it refuses a number that is already saved. The server is
 * stopped by close().
 */
package com.symerex.passobank.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpServer
import com.symerex.stubs.SymerexBackend.Reply
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID

/**
 * Stand-in for the card SDK's payment services (saved cards, top-up and Visa fee payments, Visa
 * orders) on [PassoBankBackend]'s server, and for the bank's 3-D Secure pages on a server of its
 * own ([bankUrl]). Home/posformnew answers the bank's POS form page, which posts the payment to
 * the 3-D Secure page; that page asks the SMS code ([smsCode]) and sends the browser to
 * ".../3dsecure/result?status=success" or "?status=fail&message=...". A successful payment loads
 * its amount onto the Passolig card (top-up) or renews its validity (Visa); paying the Visa fee
 * with the Passolig card debits its balance. Seeded from stubs/data/passobank-payments.json.
 */
class CardPaymentsBackend(private val passo: PassoBankBackend, dataFile: File = File("stubs/data/passobank-payments.json")) : AutoCloseable {
    private val seed = JsonParser.parseString(dataFile.readText()).asJsonObject
    val smsCode: String = seed["smsCode"].asString

    /** Customer number -> saved cards ({Token, MaskedCardNo, CardNo, TransId}). */
    val savedCards = HashMap<String, JsonArray>().apply {
        seed.getAsJsonObject("savedCards").entrySet().forEach { put(it.key, it.value.asJsonArray.deepCopy()) }
    }

    /** Payment id -> {customer, target card, amount, action, paying card, status}. */
    val payments = LinkedHashMap<String, JsonObject>()

    private val bank = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val bankUrl = "http://${InetAddress.getLoopbackAddress().hostAddress}:${bank.address.port}"

    init {
        seed.getAsJsonObject("productIds").entrySet().forEach { (cardNo, id) ->
            passo.cards.values.flatten().map { it.asJsonObject }.filter { it["CardNo"].asString == cardNo }.forEach { it.add("ProductId", id) }
        }
        passo.data("storedcards/getstoredcards") { _, customer ->
            val cards = (savedCards[customer] ?: JsonArray()).map { it.asJsonObject }
            Reply(200, JsonArray().apply {
                if (cards.isEmpty()) add(obj("Success" to false, "MaskedCardNo" to "", "Token" to "", "TransId" to ""))
                cards.forEach { add(obj("Success" to true, "MaskedCardNo" to it["MaskedCardNo"].asString, "Token" to it["Token"].asString, "TransId" to it["TransId"].asString)) }
            })
        }
        passo.data("storedcards/deletestoredcard") { call, customer ->
            val cards = savedCards[customer] ?: JsonArray()
            val card = cards.map { it.asJsonObject }.firstOrNull { it["Token"].asString == call.query["Token"] }
                ?: return@data passo.error("Break", "CARD_NOT_FOUND", "Kayıtlı kart bulunamadı.")
            cards.remove(card)
            Reply(200, obj("Success" to true, "MaskedCardNo" to card["MaskedCardNo"].asString))
        }
        passo.data("storedcards/save") { _, customer ->
            val payment = payments.values.lastOrNull { it["customer"].asString == customer && it["status"].asString == "paid" && it.has("newCard") }
                ?: return@data Reply(200, obj("Success" to false, "ProcReturnCode" to "05"))
            val number = payment["newCard"].asString
            val cards = savedCards.getOrPut(customer) { JsonArray() }
            if (cards.any { it.asJsonObject["CardNo"].asString == number }) return@data Reply(200, obj("Success" to false, "ProcReturnCode" to "89"))
            cards.add(obj("Token" to UUID.randomUUID().toString(), "CardNo" to number, "MaskedCardNo" to number.take(6) + "******" + number.takeLast(4),
                "TransId" to payment["id"].asString))
            Reply(200, obj("Success" to true, "TransId" to payment["id"].asString, "ProcReturnCode" to "00"))
        }
        passo.data("Home/posformnew") { call, customer -> posForm(call.body, customer) }
        passo.data("Visa/ApprovePayment") { call, customer ->
            val card = passoligCard(customer, call.body["CardProductId"]?.asString) ?: return@data passo.error("Break", "CARD_NOT_FOUND", "Kart bulunamadı.")
            val amount = call.body["Amount"].asString.toDouble()
            if (card["CardAvailableLimit"].asDouble < amount) return@data Reply(200, obj("ReturnCode" to "51", "ReturnDesc" to "Kart bakiyesi yetersiz."))
            add(card, -amount)
            renewVisa(card)
            Reply(200, obj("TrxNo" to UUID.randomUUID().toString(), "ReturnCode" to "0", "ReturnDesc" to "Onaylandı"))
        }
        passo.data("visa/saveorder") { call, customer ->
            val state = (passo.cards[customer] ?: JsonArray()).map { it.asJsonObject }.firstOrNull { it["CardNo"].asString == call.body["CardNo"]?.asString }
                ?.let { passoFeatures[it["CardNo"].asString] }
            val payingCard = (savedCards[customer] ?: JsonArray()).any { it.asJsonObject["TransId"].asString == call.body["PaymentCardId"]?.asString }
            if (state == null || !payingCard) return@data Reply(200, obj("IsSuccess" to false))
            state.addProperty("VisaOrder", true)
            Reply(200, obj("IsSuccess" to true))
        }
        bank.createContext("/3dsecure/") { exchange ->
            val form = URLDecoder.decode(exchange.requestBody.readBytes().toString(Charsets.UTF_8), "UTF-8")
                .split("&").filter { "=" in it }.associate { it.substringBefore("=") to it.substringAfter("=") }
            val payment = payments[form["payment"]]
            val (code, location, page) = when {
                payment == null -> Triple(404, null, "<html><body>Ödeme bulunamadı.</body></html>")
                exchange.requestURI.path.endsWith("/page") -> Triple(200, null, """<html><body><form method="post" action="$bankUrl/3dsecure/verify">
                    |<input type="hidden" name="payment" value="${payment["id"].asString}"/><input name="code"/><button type="submit">Onayla</button></form></body></html>""".trimMargin())
                form["code"] == smsCode -> { pay(payment); Triple(302, "$bankUrl/3dsecure/result?status=success&payment=${payment["id"].asString}", "") }
                else -> {
                    payment.addProperty("status", "failed")
                    Triple(302, "$bankUrl/3dsecure/result?status=fail&message=Do%C4%9Frulama+kodu+hatal%C4%B1.", "")
                }
            }
            location?.let { exchange.responseHeaders.add("Location", it) }
            val bytes = page.toByteArray()
            exchange.responseHeaders.add("Content-Type", "text/html; charset=utf-8")
            exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            if (bytes.isNotEmpty()) exchange.responseBody.write(bytes)
            exchange.close()
        }
        bank.start()
    }

    /** The card state kept by [CardFeaturesBackend] (Visa orders), when one is attached. */
    var passoFeatures: Map<String, JsonObject> = emptyMap()

    override fun close() = bank.stop(0)

    private fun passoligCard(customer: String, productId: String?) =
        (passo.cards[customer] ?: JsonArray()).map { it.asJsonObject }.firstOrNull { it["ProductId"]?.asString == productId && productId != "" }

    /** Checks the paying card and answers the bank's POS form that sends the payment to the 3-D Secure page. */
    private fun posForm(body: JsonObject, customer: String): Reply {
        val card = passoligCard(customer, body["CardProductId"]?.asString) ?: return passo.error("Break", "CARD_NOT_FOUND", "Kart bulunamadı.")
        val number = body["CardNo"].asString
        val saved = (savedCards[customer] ?: JsonArray()).map { it.asJsonObject }.firstOrNull { it["Token"].asString == number }
        val valid = saved != null || (number.length == 16 && number.all { it.isDigit() } && body["Cvv"].asString.length == 3 &&
            body["ExpiryMonth"].asString.toIntOrNull() in 1..12 && body["ExpiryYear"].asString.length == 4)
        val amount = body["Amount"].asDouble
        if (!valid || amount <= 0) return passo.error("Break", "CARD_INFO", "Kart bilgilerinizi kontrol ediniz.")
        val id = UUID.randomUUID().toString()
        payments[id] = obj("id" to id, "customer" to customer, "card" to card["CardNo"].asString, "amount" to amount,
            "action" to body["ActionType"].asString, "status" to "waiting").apply { if (saved == null) addProperty("newCard", number) }
        return Reply(200, JsonPrimitive("""<html><body onload="document.forms[0].submit()"><form method="post" action="$bankUrl/3dsecure/page">""" +
            """<input type="hidden" name="payment" value="$id"/></form></body></html>"""), "text/html; charset=utf-8")
    }

    private fun pay(payment: JsonObject) {
        val card = passo.cards.values.flatten().map { it.asJsonObject }.first { it["CardNo"].asString == payment["card"].asString }
        if (payment["action"].asString == "Visa") renewVisa(card) else add(card, payment["amount"].asDouble)
        payment.addProperty("status", "paid")
    }

    private fun add(card: JsonObject, amount: Double) {
        listOf("Balance", "CardAvailableLimit").forEach { card.addProperty(it, Math.round((card[it].asDouble + amount) * 100) / 100.0) }
    }

    /** A year more of validity; no fee is due until then. */
    private fun renewVisa(card: JsonObject) {
        val end = card["VisaEndDate"].asString
        card.addProperty("VisaEndDate", ((end.take(4).toIntOrNull() ?: 2025) + 1).toString() + end.drop(4))
        card.addProperty("IsVisaRequired", false)
    }

    private fun obj(vararg pairs: Pair<String, Any>) = JsonObject().apply {
        pairs.forEach { (key, value) ->
            when (value) {
                is Number -> addProperty(key, value)
                is Boolean -> addProperty(key, value)
                else -> addProperty(key, value.toString())
            }
        }
    }
}
