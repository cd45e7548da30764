package com.symerex.passobank.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.symerex.stubs.SoftOtpService
import com.symerex.stubs.SymerexBackend.Reply
import java.io.File
import java.util.UUID

/**
 * Stand-in for the e-pin (game pin) endpoints of the card SDK's API (EPinApi), on [passo]'s server,
 * seeded from stubs/data/passobank_epin.json: games with their products and stock (a game marked
 * noImage comes with no image URL), customers' phones. A purchase needs a soft OTP validation
 * started for it (on the user's active device) and
 * approved on the device; it is refused beyond the stock or the paying card's balance, and the stock and
 * the card's balance drop by what is bought.
 */
class EPinBackend(passo: PassoBankBackend, dataFile: File = File("stubs/data/passobank_epin.json")) {
    private val seed = JsonParser.parseString(dataFile.readText()).asJsonObject
    private val softOtp = passo.backend.softOtp
    val categories: JsonArray = seed.getAsJsonArray("categories").deepCopy()
    /** Validation request id -> the purchase it was started for. */
    private val started = HashMap<String, JsonObject>()

    init {
        passo.data("epin/getproducts") { _, _ -> Reply(200, JsonObject().apply { add("categories", gamesWithImages(passo)) }) }
        passo.data("epin/checkproduct") { call, _ ->
            val product = product(call.body["gameCode"]?.asString) ?: return@data refuse(passo, "EPIN_PRODUCT", "Ürün bulunamadı.")
            Reply(200, JsonObject().apply { add("price", product["price"]); add("maxQuantity", product["stock"]) })
        }
        passo.data("epin/customerinfo") { _, customer ->
            Reply(200, JsonObject().apply { add("customerPhoneNumber", seed.getAsJsonObject("phones")[customer]) })
        }
        passo.data("softotp/startvalidation/epin") { call, customer ->
            val device = softOtp.devices[call.body["otpDeviceId"]?.asString]
            if (device == null || device.customerNumber != customer || device.status != 1)
                return@data refuse(passo, "SOFT_OTP_DEVICE", "Onaylı cihazınız bulunmamaktadır.")
            val validation = SoftOtpService.Validation(UUID.randomUUID().toString(), device, UUID.randomUUID().toString())
            softOtp.validations[validation.requestId] = validation
            started[validation.requestId] = call.body
            Reply(200, JsonObject().apply { addProperty("requestId", validation.requestId) })
        }
        passo.data("epin/buyproduct") { call, customer -> buy(passo, call.body, customer) }
    }

    /** A refused call: the API's error shape with status 400. */
    private fun refuse(passo: PassoBankBackend, code: String, message: String) = Reply(400, passo.error("UnExpected", code, message).body)

    private fun gamesWithImages(passo: PassoBankBackend) = categories.deepCopy().apply {
        forEachIndexed { i, game -> if (game.asJsonObject.remove("noImage") == null) game.asJsonObject.addProperty("imageUrl", "${passo.baseUrl}epin/image/$i") }
    }

    private fun product(code: String?) =
        categories.flatMap { it.asJsonObject.getAsJsonArray("products") }.map { it.asJsonObject }.firstOrNull { it["code"].asString == code }

    private fun buy(passo: PassoBankBackend, body: JsonObject, customer: String): Reply {
        val requestId = body["softOtpRequestId"]?.asString
        val purchase = started[requestId]
        val validation = softOtp.validations[requestId]
        val quantity = body["quantity"]?.asInt ?: 0
        val product = product(body["gameCode"]?.asString)
        val card = passo.cards[customer]?.map { it.asJsonObject }?.firstOrNull { it["CardNo"].asString == body["cardNo"]?.asString }
        val total = (product?.get("price")?.asDouble ?: 0.0) * quantity
        return when {
            purchase == null || validation == null || validation.status != 1 || validation.device.customerNumber != customer ||
                purchase["gameCode"].asString != body["gameCode"]?.asString || purchase["quantity"].asString != quantity.toString() ->
                refuse(passo, "SOFT_OTP", "İşlem onaylanmadı.")
            product == null -> refuse(passo, "EPIN_PRODUCT", "Ürün bulunamadı.")
            card == null -> refuse(passo, "CARD", "Kart bulunamadı.")
            quantity < 1 || quantity > product["stock"].asInt -> refuse(passo, "EPIN_STOCK", "Yeterli stok bulunmamaktadır.")
            total > (card["CardAvailableLimit"]?.asDouble ?: 0.0) -> refuse(passo, "BALANCE", "Kart bakiyeniz yetersiz.")
            else -> {
                started.remove(requestId)
                listOf("Balance", "CardAvailableLimit").forEach { card.addProperty(it, Math.round(((card[it]?.asDouble ?: 0.0) - total) * 100) / 100.0) }
                product.addProperty("stock", product["stock"].asInt - quantity)
                Reply(200, JsonObject().apply {
                    add("pins", JsonArray().apply { repeat(quantity) { add(UUID.randomUUID().toString().take(16).uppercase()) } })
                })
            }
        }
    }
}
