package com.symerex.passobank.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.symerex.stubs.SymerexBackend
import com.symerex.stubs.SymerexBackend.Call
import com.symerex.stubs.SymerexBackend.Reply
import java.io.File
import java.util.UUID

/**
 * Stand-in for the card SDK's REST API (com.symerex.passobank's Retrofit services, base URL
 * [baseUrl]), served by [SymerexBackend]'s server and seeded from stubs/data/passobank.json.
 * The host's token (AccessToken header) names the user; data calls also need a bearer token from
 * auth/token, which needs a register key from auth/register. Errors come in the interceptor's
 * shape {"Error": {"Action", "ErrorCode", "ErrorMessage"}}: an unknown user gets Action Login, a
 * missing or expired bearer token Action Token.
 */
class PassoBankBackend(val backend: SymerexBackend, dataFile: File = File("stubs/data/passobank.json")) {
    private val seed = JsonParser.parseString(dataFile.readText()).asJsonObject
    val baseUrl = "${backend.url}/api/"

    /** Customer number -> cards. */
    val cards = HashMap<String, JsonArray>().apply {
        seed.getAsJsonObject("cards").entrySet().forEach { put(it.key, it.value.asJsonArray.deepCopy()) }
    }
    private val registerKeys = HashMap<String, String>()
    private val bearers = HashMap<String, String>()
    private val expired = HashSet<String>()

    /** Card-SDK paths received, in order. */
    val received get() = backend.received

    init {
        route("auth/register") { call, customer ->
            Reply(200, JsonObject().apply { addProperty("RegisterKey", UUID.randomUUID().toString().also { registerKeys[it] = customer }) })
        }
        route("auth/token") { call, customer ->
            if (registerKeys[call.body["RegisterKey"]?.asString] != customer) error("Register", "REGISTER_KEY", "Cihaz kaydı bulunamadı.")
            else Reply(200, JsonObject().apply { addProperty("AccessToken", UUID.randomUUID().toString().also { bearers[it] = customer }) })
        }
        data("cards/listcards") { call, customer -> Reply(200, listCards(customer, call.body)) }
    }

    /** Ends every bearer token issued so far: the next data call is answered with Action Token. */
    fun expireTokens() {
        expired += bearers.keys
        bearers.clear()
    }

    private fun route(path: String, handler: (Call, String) -> Reply) {
        backend.publicKeys += path
        backend.handlers[path] = { call ->
            val customer = backend.tokens[call.headers["AccessToken"]]
            if (customer == null) error("Login", "401", "Oturumunuz sonlanmıştır, lütfen tekrar giriş yapınız.")
            else handler(call, customer)
        }
    }

    fun data(path: String, handler: (Call, String) -> Reply) = route(path) { call, customer ->
        val bearer = call.headers["Authorization"]?.removePrefix("Bearer ")
        when {
            bearers[bearer] == customer -> handler(call, customer)
            bearer in expired -> error("Token", "TOKEN_EXPIRED", "Oturum süresi doldu.")
            else -> error("Token", "TOKEN", "Yetkisiz istek.")
        }
    }

    /** The user's cards that the asked action can be done with (all of them without ActionType). */
    private fun listCards(customer: String, body: JsonObject): JsonArray {
        val rule = body["ActionType"]?.asString?.let { seed.getAsJsonObject("actionFilters")[it]?.asString }
        val result = JsonArray()
        (cards[customer] ?: JsonArray()).map { it.asJsonObject }.filter { card ->
            val active = card["IsActive"].asBoolean
            val dci = card["ProductDci"].asString
            when (rule) {
                null -> true
                "active" -> active
                "activeNotCredit" -> active && dci != "C"
                "visaRequired" -> active && card["IsVisaRequired"]?.asBoolean == true
                "prepaid" -> active && dci == "P"
                else -> false
            }
        }.forEach { result.add(complete(it)) }
        return result
    }

    /** A card with every field of the app's Card model (empty or zero where the data has none). */
    private fun complete(card: JsonObject) = JsonObject().apply {
        listOf("Name", "AccountNo", "ApplicationNo", "BankClubCode", "CardNo", "CardStatCode", "CardSubStatCode", "ClubLogo",
            "DesfireID", "ExpiryDate", "ExtIssue", "HasUncompleteApplication", "IsCardAvailableForRenewal", "IsCardConverted",
            "LastEmboss", "LogoCode", "MaskedCardNo", "PreviousSKT", "ProductDci", "ProductId", "ProductName",
            "ProductSystemClass", "ProductType", "StatusMessage", "VisaEndDate", "VisaStartDate", "VisaStatus", "PinCardNo")
            .forEach { addProperty(it, "") }
        listOf("Balance", "CardAvailableLimit", "CardLimit", "KmhLimit", "MinimumPaymentRemaining", "VisaAmount",
            "VisaLoyaltyAmount", "VisaTotalAmount").forEach { addProperty(it, 0.0) }
        card.entrySet().forEach { add(it.key, it.value) }
    }

    fun error(action: String, code: String, message: String) = Reply(401, JsonObject().apply {
        add("Error", JsonObject().apply {
            addProperty("Action", action)
            addProperty("ErrorCode", code)
            addProperty("ErrorMessage", message)
        })
    })
}
