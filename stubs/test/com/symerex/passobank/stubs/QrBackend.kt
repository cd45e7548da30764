package com.symerex.passobank.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.symerex.stubs.SymerexBackend.Reply
import java.io.File

/**
 * Stand-in for the card SDK's QR payment service (com.symerex.passobank.Feature.Qr.api.QrApi),
 * served through [PassoBankBackend] and seeded from stubs/data/passobank_qr.json: merchants by QR
 * string, favourite codes per user, EFT purposes, the spot-credit offer, payments that debit the
 * user's card.
 */
class QrBackend(val passo: PassoBankBackend, dataFile: File = File("stubs/data/passobank_qr.json")) {
    private val seed = JsonParser.parseString(dataFile.readText()).asJsonObject
    private val merchants = seed.getAsJsonObject("merchants")

    /** Customer number -> favourite QR codes. */
    val favourites = HashMap<String, JsonArray>().apply {
        seed.getAsJsonObject("favourites").entrySet().forEach { put(it.key, it.value.asJsonArray.deepCopy()) }
    }

    /** Payments made, in order. */
    val payments = ArrayList<JsonObject>()

    init {
        passo.data("qrcode/merchant") { call, _ ->
            val qr = call.body["QrCode"]?.asString
            merchants[qr]?.let { Reply(200, it) } ?: unknownQr()
        }
        passo.data("qrcode/favourites") { call, customer ->
            if (call.body["Key"]?.asString != "QR_FAVOURITE_LIST") passo.error("UnExpected", "LIST_KEY", "Liste bulunamadı.")
            else Reply(200, JsonObject().apply { add("List", favourites[customer] ?: JsonArray()) })
        }
        passo.data("qrcode/savefavourites") { call, customer ->
            val list = call.body["List"]?.asJsonArray ?: JsonArray()
            val unknown = list.map { it.asJsonObject["QrCode"].asString }.firstOrNull { !merchants.has(it) }
            if (unknown != null) unknownQr()
            else {
                favourites[customer] = list
                Reply(200, JsonObject().apply { addProperty("Count", list.size()) })
            }
        }
        passo.data("qrcode/eftpurposes") { _, _ -> Reply(200, JsonObject().apply { add("EftPurposes", seed["eftPurposes"]) }) }
        passo.data("qrcode/paywithspotcreditoption") { call, _ ->
            val amount = call.body["Amount"]?.asString?.toDoubleOrNull() ?: 0.0
            val offered = amount >= seed["spotCreditFrom"].asDouble
            Reply(200, JsonObject().apply {
                addProperty("Result", if (offered) "E" else "H")
                addProperty("TextMessage", if (offered) "Bu ödemeyi anında kredi ile yapabilirsiniz." else "")
            })
        }
        passo.data("qrcode/payment") { call, customer -> pay(call.body, customer) }
    }

    private fun pay(body: JsonObject, customer: String): Reply {
        val merchant = merchants[body["QrCode"]?.asString]?.asJsonObject ?: return unknownQr()
        val card = passo.cards[customer]?.map { it.asJsonObject }?.firstOrNull { it["CardNo"].asString == body["CardNo"]?.asString }
            ?: return passo.error("UnExpected", "CARD", "Kart bulunamadı.")
        val amount = body["Amount"]?.asString?.toDoubleOrNull()
        val fixed = merchant["Amount"].asString.toDouble()
        val available = card["CardAvailableLimit"]?.asDouble ?: 0.0
        return when {
            amount == null || amount <= 0 || (fixed > 0 && amount != fixed) -> passo.error("UnExpected", "AMOUNT", "Tutar geçersiz.")
            body["PaymentType"]?.asString !in seed["eftPurposes"].asJsonArray.map { it.asJsonObject["PurposeValue"].asString } ->
                passo.error("UnExpected", "PURPOSE", "Ödeme tipi geçersiz.")
            amount > available -> passo.error("UnExpected", "BALANCE", "Kart bakiyeniz yetersiz.")
            else -> {
                card.addProperty("CardAvailableLimit", available - amount)
                card.addProperty("Balance", (card["Balance"]?.asDouble ?: 0.0) - amount)
                payments += body
                Reply(200, JsonObject().apply { addProperty("CompanyName", merchant["CompanyName"].asString); addProperty("Amount", amount) })
            }
        }
    }

    private fun unknownQr() = passo.error("UnExpected", "QR_NOT_FOUND", "QR kod tanımlı bir işyerine ait değil.")
}
