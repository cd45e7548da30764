/*
 * Registers every handler on PassoBankBackend during construction, so the instance must exist
 * before the app makes these calls. The REST handlers look up the card among the calling
 * customer's cards on PassoBankBackend, and its changeable state in cards by card number. The
 * keyed handlers instead search all customers' cards for the body's pin card number. Credit-only
 * calls add a ProductDci "C" check on top of that lookup. An installment fee is the amount times
 * MonthlyRate times the count, rounded to cents: 1000 at 0.02 over 3 gives a fee of 60, a total of
 * 1060 and installments of 353.33.
 */
package com.symerex.passobank.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.symerex.stubs.SymerexBackend.Call
import com.symerex.stubs.SymerexBackend.Reply
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Stand-in for the card SDK's card feature services (card info, internet restriction, Visa
 * orders, transactions, statements, installments), added to [PassoBankBackend]'s server. Each
 * card's state is seeded from stubs/data/passobank-cards.json and changed by the calls; dates are
 * counted back from today. The keyed calls (CARD_RESTRICTION_INFO, CARD_SET_RESTRICTION,
 * VISA_CANCEL_ORDER) answer errors as {"errorCode", "errorMessage"}, the REST calls in the
 * interceptor's {"Error": {...}} shape.
 */
class CardFeaturesBackend(private val passo: PassoBankBackend, dataFile: File = File("stubs/data/passobank-cards.json")) {
    /** Card number -> its state. */
    val cards = HashMap<String, JsonObject>().apply {
        JsonParser.parseString(dataFile.readText()).asJsonObject.getAsJsonObject("cards").entrySet().forEach { put(it.key, it.value.asJsonObject) }
    }
    private val day = SimpleDateFormat("dd.MM.yyyy", Locale.US)
    private val iso = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    init {
        passo.data("card/bankcarddetailtransaction") { call, customer -> withCard(call, customer, "CardNo") { card, _ -> Reply(200, details(card)) } }
        passo.data("visa/getorder") { call, customer ->
            withCard(call, customer, "CardNo") { _, state -> Reply(200, obj("IsVisaOrderExist" to state["VisaOrder"].asBoolean)) }
        }
        keyed("CARD_RESTRICTION_INFO") { state, _ -> Reply(200, obj("AllowedInternet" to state["AllowedInternet"].asBoolean)) }
        keyed("CARD_SET_RESTRICTION") { state, body ->
            state.addProperty("AllowedInternet", body["AllowedInternet"].asString.toBoolean())
            Reply(200, obj("AllowedInternet" to state["AllowedInternet"].asBoolean))
        }
        keyed("VISA_CANCEL_ORDER") { state, _ ->
            if (!state["VisaOrder"].asBoolean) keyedError("VISA_ORDER_NOT_FOUND", "Kartınıza ait otomatik vize talimatı bulunamadı.")
            else {
                state.addProperty("VisaOrder", false)
                Reply(200, obj("Result" to "Talimat iptal edildi"))
            }
        }
        passo.data("emv/transactionlist") { call, customer -> transactions(call, customer, "P") }
        passo.data("card/transactionlist") { call, customer -> transactions(call, customer, "D") }
        passo.data("creditcard/detail") { call, customer -> credit(call, customer) { card, _ -> Reply(200, obj("CardLimit" to card["CardLimit"].asDouble)) } }
        passo.data("creditcard/transactions") { call, customer -> credit(call, customer) { _, state -> Reply(200, currentPeriod(state)) } }
        passo.data("creditcard/pendingprovisions") { call, customer ->
            credit(call, customer) { _, state -> Reply(200, JsonObject().apply { add("Provisions", inRange(state, "provisions", call.body)) }) }
        }
        passo.data("creditcard/statements") { call, customer -> credit(call, customer) { _, state -> Reply(200, statements(state)) } }
        passo.data("creditcard/statementtransactions") { call, customer ->
            credit(call, customer) { _, state ->
                val statement = state.getAsJsonArray("statements").map { it.asJsonObject }
                    .firstOrNull { statementDate(it) == call.body["StatementDate"]?.asString }
                    ?: return@credit error("STATEMENT_NOT_FOUND", "Ekstre bulunamadı.")
                Reply(200, JsonObject().apply { add("Transactions", rows(statement.getAsJsonArray("transactions")) { iso.format(day.parse(statementDate(statement))) }) })
            }
        }
        passo.data("creditcard/makeexpenseinstallmentsimulate") { call, customer ->
            credit(call, customer, "CreditCardNo") { _, state -> installment(state, call.body) { simulation, _ -> Reply(200, simulation) } }
        }
        passo.data("creditcard/makeexpenseinstallment") { call, customer ->
            credit(call, customer) { _, state ->
                installment(state, call.body) { _, transaction ->
                    transaction.addProperty("InstalledCount", call.body["InstallmentCount"].asInt)
                    Reply(200, obj("ReturnDesc" to "İşleminiz ${call.body["InstallmentCount"].asString} taksite bölünmüştür."))
                }
            }
        }
    }

    /** The customer's card named by the body's [field], with its state. */
    private fun withCard(call: Call, customer: String, field: String, answer: (JsonObject, JsonObject) -> Reply): Reply {
        val number = call.body[field]?.asString
        val card = (passo.cards[customer] ?: JsonArray()).map { it.asJsonObject }.firstOrNull { it["CardNo"].asString == number && number != "" }
        val state = cards[number]
        return if (card == null || state == null) error("CARD_NOT_FOUND", "Kart bulunamadı.") else answer(card, state)
    }

    private fun credit(call: Call, customer: String, field: String = "CardNo", answer: (JsonObject, JsonObject) -> Reply) =
        withCard(call, customer, field) { card, state ->
            if (card["ProductDci"].asString != "C") error("NOT_CREDIT_CARD", "Bu işlem yalnızca kredi kartları için yapılabilir.") else answer(card, state)
        }

    /** A keyed call about the card of body "cardNumber" (its pin card number). */
    private fun keyed(key: String, answer: (JsonObject, JsonObject) -> Reply) {
        passo.backend.handlers[key] = { call ->
            val number = call.body["cardNumber"]?.asString
            val card = passo.cards.values.flatten().map { it.asJsonObject }.firstOrNull { it["PinCardNo"]?.asString == number }
            val state = card?.let { cards[it["CardNo"].asString] }
            if (state == null) keyedError("Card.ErrorCode.Banking.CardRestrictionInfo", "Kart bilgisi alınamadı.") else answer(state, call.body)
        }
    }

    private fun details(card: JsonObject) = JsonObject().apply {
        val items = listOf(
            "Kart Sahibi" to card["Name"].asString,
            "Kart Numarası" to card["MaskedCardNo"].asString,
            "Ürün" to card["ProductName"].asString,
            "IBAN" to cards.getValue(card["CardNo"].asString)["Iban"].asString,
            (if (card["ProductDci"].asString == "C") "Kullanılabilir Limit" else "Bakiye") to "%.2f TL".format(Locale.US, card["CardAvailableLimit"].asDouble)
        )
        // sent newest-first so that the screen's own ordering shows
        add("DetailItems", JsonArray().apply {
            items.withIndex().reversed().forEach { (i, item) -> add(obj("Order" to i + 1, "DisplayText" to item.first, "Value" to item.second)) }
        })
    }

    /** The transactions of a prepaid (emv) or debit card between the body's StartDate and EndDate. */
    private fun transactions(call: Call, customer: String, dci: String) = withCard(call, customer, "CardNo") { card, state ->
        if (card["ProductDci"].asString != dci) error("WRONG_CARD_TYPE", "Bu kart için işlem listesi bu servisten alınamaz.")
        else Reply(200, JsonObject().apply { add("TransactionList", inRange(state, "transactions", call.body)) })
    }

    private fun inRange(state: JsonObject, list: String, body: JsonObject): JsonArray {
        val start = day.parse(body["StartDate"].asString)
        val end = day.parse(body["EndDate"].asString)
        val items = JsonArray()
        state.getAsJsonArray(list).map { it.asJsonObject }.filter { val date = daysAgo(it["DaysAgo"].asInt); !date.before(start) && !date.after(end) }
            .forEach { items.add(it) }
        return rows(items) { iso.format(daysAgo(it["DaysAgo"].asInt)) }
    }

    /** Rows in TransactionListResponse's shape. */
    private fun rows(items: JsonArray, date: (JsonObject) -> String) = JsonArray().apply {
        items.map { it.asJsonObject }.forEach {
            add(obj("TransactionID" to it["Id"].asString, "TxnDate" to date(it), "TxnTime" to (it["Time"]?.asString ?: "120000"),
                "TxnDesc" to it["Desc"].asString, "Amount" to it["Amount"].asDouble, "TxnAmount" to it["Amount"].asDouble,
                "TxnCurrencyCode" to "TL", "DebitCreditFlag" to (it["Flag"]?.asString ?: "D"), "ProvisionCode" to "PV-" + it["Id"].asString))
        }
    }

    /** The current period's transactions and the installment offers of those not yet converted. */
    private fun currentPeriod(state: JsonObject) = JsonObject().apply {
        val current = state.getAsJsonArray("current").map { it.asJsonObject }
        add("TransactionList", JsonArray().apply {
            current.forEach {
                add(obj("TransactionID" to it["Id"].asString, "Description" to it["Desc"].asString, "Amount" to it["Amount"].asDouble,
                    "TransactionDate" to iso.format(daysAgo(it["DaysAgo"].asInt)) + " 12:00:00", "ProvisionCode" to "PV-" + it["Id"].asString))
            }
        })
        add("CampaignList", JsonArray().apply {
            current.filter { it.has("Installments") && !it.has("InstalledCount") }.forEach {
                val range = it.getAsJsonArray("Installments")
                add(obj("TransactionID" to it["Id"].asString, "MinInstallCount" to range[0].asInt, "MaxInstallCount" to range[1].asInt,
                    "InstallCode" to "IC-" + it["Id"].asString))
            }
        })
    }

    /** Checks an installment request against the transaction's offer, then computes its cost. */
    private fun installment(state: JsonObject, body: JsonObject, answer: (JsonObject, JsonObject) -> Reply): Reply {
        val transaction = state.getAsJsonArray("current").map { it.asJsonObject }.firstOrNull { it["Id"].asString == body["TransactionID"]?.asString }
            ?: return error("TRANSACTION_NOT_FOUND", "İşlem bulunamadı.")
        if (transaction.has("InstalledCount")) return error("ALREADY_INSTALLED", "Bu işlem daha önce taksitlendirilmiştir.")
        val range = transaction.getAsJsonArray("Installments") ?: return error("NOT_INSTALLABLE", "Bu işlem taksitlendirilemez.")
        val count = body["InstallmentCount"]?.asString?.toIntOrNull()
        if (count == null || count < range[0].asInt || count > range[1].asInt) return error("INSTALLMENT_COUNT", "Geçersiz taksit sayısı.")
        val amount = transaction["Amount"].asDouble
        val rate = state["MonthlyRate"].asDouble
        val fee = round(amount * rate * count)
        val total = amount + fee
        return answer(obj("InstallmentAmount" to round(total / count), "InstallmentFee" to fee, "InterestRate" to rate, "TotalAmount" to total), transaction)
    }

    private fun statements(state: JsonObject) = JsonObject().apply {
        add("Statements", JsonArray().apply {
            state.getAsJsonArray("statements").map { it.asJsonObject }.forEach { statement ->
                val total = statement.getAsJsonArray("transactions").sumOf { it.asJsonObject["Amount"].asDouble }
                val lastPayment = Calendar.getInstance().apply { time = day.parse(statementDate(statement)); add(Calendar.DAY_OF_YEAR, 10) }
                add(obj("StatementDate" to statementDate(statement), "LastPaymentDate" to day.format(lastPayment.time), "TotalAmount" to total,
                    "MinAmount" to round(total * 0.4), "CurrencyCode" to "TL", "Barcode" to "BC" + statementDate(statement).replace(".", "")))
            }
        })
    }

    /** The 15th of the month [MonthsAgo] before this one. */
    private fun statementDate(statement: JsonObject): String = day.format(Calendar.getInstance().apply {
        add(Calendar.MONTH, -statement["MonthsAgo"].asInt)
        set(Calendar.DAY_OF_MONTH, 15)
    }.time)

    private fun daysAgo(days: Int): Date = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_YEAR, -days)
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.time

    private fun round(value: Double) = Math.round(value * 100) / 100.0

    private fun error(code: String, message: String) = Reply(400, obj("Error" to obj("Action" to "Break", "ErrorCode" to code, "ErrorMessage" to message)))

    private fun keyedError(code: String, message: String) = Reply(400, obj("errorCode" to code, "errorMessage" to message))

    private fun obj(vararg pairs: Pair<String, Any>): JsonObject = JsonObject().apply {
        pairs.forEach { (key, value) ->
            when (value) {
                is JsonElement -> add(key, value)
                is Number -> addProperty(key, value)
                is Boolean -> addProperty(key, value)
                else -> addProperty(key, value.toString())
            }
        }
    }
}
