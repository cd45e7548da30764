package com.symerex.passobank.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.symerex.stubs.SymerexBackend.Reply
import java.io.File
import java.time.LocalDate
import java.util.Locale
import kotlin.math.pow

/**
 * Stand-in for the card SDK's web-credit REST calls (Feature/CardApplication/api/CreditApplication) on
 * [PassoBankBackend], seeded from stubs/data/passobank-credit.json: the credit start, the campaigns' limits and
 * periods, the payment plan computed from amount, installment count and the campaign's monthly rate (annuity),
 * and the user's spot (pre-approved) credit offer.
 */
class CreditBackend(private val passo: PassoBankBackend, dataFile: File = File("stubs/data/passobank-credit.json")) {
    private val seed = JsonParser.parseString(dataFile.readText()).asJsonObject
    private val campaigns = seed.getAsJsonArray("campaigns").map { it.asJsonObject }.associateBy { it["CampaignCode"].asString }

    fun register() {
        passo.data("credit/appstart/webcredit") { _, _ ->
            Reply(200, JsonObject().apply { addProperty("IsError", false); addProperty("ResponseCode", "0"); addProperty("ResponseMessage", "") })
        }
        passo.data("credit/getcreditcampaignintervallist/webcredit") { _, _ ->
            Reply(200, JsonObject().apply {
                add("CreditCampaignIntervalList", JsonArray().apply { campaigns.values.forEach { add(it.deepCopy().apply { remove("MonthlyRate") }) } })
                add("CreditCampaignPaymentTypeList", seed["paymentTypes"].deepCopy())
            })
        }
        passo.data("credit/getperiodlist/webcredit") { call, _ ->
            val periods = seed.getAsJsonObject("periods")[call.body["CampaignCode"]?.asString]?.asJsonArray
                ?: return@data passo.error("None", "CAMPAIGN", "Kampanya bulunamadı.")
            Reply(200, JsonObject().apply {
                add("PeriodList", JsonArray().apply {
                    periods.forEach { p -> add(JsonObject().apply { addProperty("Key", p.asString); addProperty("Value", "${p.asString} Ay") }) }
                })
            })
        }
        passo.data("paymentplan/getcalculation/webcredit") { call, _ -> calculate(call.body) }
        passo.data("qrcode/creditpreapprovedapplication") { _, customer ->
            seed.getAsJsonObject("preApproved")[customer]?.let { Reply(200, it.deepCopy()) }
                ?: passo.error("None", "NO_OFFER", "Size özel hazır kredi teklifi bulunmamaktadır.")
        }
    }

    private fun calculate(body: JsonObject): Reply {
        val campaign = campaigns[body["CampaignCode"]?.asString] ?: return passo.error("None", "CAMPAIGN", "Kampanya bulunamadı.")
        val amount = body["Amount"]?.asString?.toDoubleOrNull()
        val count = body["InstallCount"]?.asString?.toIntOrNull()
        if (amount == null || count == null || amount < campaign["MinAmount"].asDouble || amount > campaign["MaxAmount"].asDouble ||
            count < campaign["MinInstallCount"].asInt || count > campaign["MaxInstallCount"].asInt)
            return passo.error("None", "LIMIT", "Tutar veya taksit sayısı kampanya sınırlarının dışında.")
        val rate = campaign["MonthlyRate"].asDouble / 100
        val install = amount * rate / (1 - (1 + rate).pow(-count))
        var remaining = amount
        val plan = JsonArray()
        for (month in 1..count) {
            val interest = remaining * rate
            remaining -= install - interest
            plan.add(JsonObject().apply {
                addProperty("InstallNo", month.toString())
                addProperty("InstallDate", LocalDate.now().plusMonths(month.toLong()).toString())
                addProperty("InstallAmount", money(install))
                addProperty("Capital", money(install - interest))
                addProperty("InterestAmount", money(interest))
                addProperty("InterestRate", campaign["MonthlyRate"].asString)
                addProperty("RemainingCapital", money(maxOf(0.0, remaining)))
            })
        }
        return Reply(200, JsonObject().apply {
            addProperty("Capital", money(amount))
            addProperty("AmountToBePaid", money(install * count))
            addProperty("InterestRate", campaign["MonthlyRate"].asString)
            addProperty("ReturnCode", "0")
            add("PaymentPlanList", plan)
        })
    }

    private fun money(value: Double) = String.format(Locale.US, "%.2f", value)
}
