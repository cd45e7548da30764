package com.symerex.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.security.SecureRandom
import java.util.UUID

/**
 * Stand-in for the card SDK's application server (application engine): the flows of
 * stubs/data/passobank-applications.json, each a short list of steps. `application/initapplication/{flow}`
 * opens (or resumes) an application, `application/step/{flow}` checks the posted values against the
 * current step's validators and the flow's own rule, then answers the next step, an error, or the close
 * step; the data binders answer their lists. A step may name its own command (the photo step's, served by
 * PhotoBackend). State (applications by number) is in memory.
 */
class ApplicationFlows(dataFile: File = File("stubs/data/passobank-applications.json")) {

    class Application(val number: String, val flow: String, val values: JsonObject) {
        var step = 0

        /** The SMS code last sent to the applicant's phone, and its id. */
        var smsId: String? = null
        var smsCode: String? = null
    }

    private val seed = JsonParser.parseString(dataFile.readText()).asJsonObject
    private val flows = seed.getAsJsonObject("flows")
    val applications = LinkedHashMap<String, Application>()
    private var lastNumber = 100000
    private val random = SecureRandom()

    /** Serves every flow's init and step paths and the data binders from [backend]'s server. */
    fun register(backend: SymerexBackend) {
        val paths = flows.keySet().flatMap { listOf("application/initapplication/$it", "application/step/$it") } + seed.getAsJsonObject("binders").keySet() +
            listOf("Address/GetCities", "Address/GetTowns", "PassoligApplication/GetDeliveryPoints")
        paths.forEach { path ->
            backend.publicKeys += path
            backend.handlers[path] = { call -> SymerexBackend.Reply(200, answer(path, call.body)!!) }
        }
    }

    /** The answer for a request to [path], or null when the path is not an application call. */
    fun answer(path: String, body: JsonObject): JsonElement? {
        val p = path.trimStart('/')
        seed.getAsJsonObject("binders")[p]?.let { return it }
        when (p) {
            "Address/GetCities" -> return seed["cities"]
            "Address/GetTowns" -> return JsonObject().apply { add("TownList", seed.getAsJsonObject("towns")[body["CityID"]?.asString] ?: JsonArray()) }
            "PassoligApplication/GetDeliveryPoints" -> return seed["deliveryPoints"]
        }
        return when {
            p.startsWith("application/initapplication/") -> init(p.substringAfterLast('/'), body)
            p.startsWith("application/step/") -> post(p.substringAfterLast('/'), body)
            else -> null
        }
    }

    private fun steps(flow: String) = flows.getAsJsonArray(flow)

    private fun unfinished(number: String?) = applications[number]?.takeIf { it.step < steps(it.flow).size() - 1 }

    private fun init(flow: String, body: JsonObject): JsonElement {
        if (!flows.has(flow)) return error("-1", "Başvuru tipi bulunamadı.")
        val number = body["ApplicationNo"]?.asString
        if (body["CancelApplication"]?.asBoolean == true) applications.remove(number)
        else unfinished(number)?.takeIf { it.flow == flow }?.let { return step(it) }
        if (flow == "PassoligApplication" && body["CancelApplication"] == null) {
            applications.values.firstOrNull { it.flow == flow && unfinished(it.number) != null }?.let {
                return step(it).apply { addProperty("HasNotCompletedApplication", true) }
            }
        }
        if (flow == "RenewCardTerm" && seed.getAsJsonArray("renewableCards").none { it.asString == body["CardNo"]?.asString })
            return error("-1", "Kartınızın yenileme dönemi henüz gelmedi.")
        val values = JsonObject()
        body.entrySet().filter { it.value.isJsonPrimitive }.forEach { values.add(it.key.replaceFirstChar { c -> c.uppercaseChar() }, it.value) }
        val application = Application((++lastNumber).toString(), flow, values)
        applications[application.number] = application
        return step(application)
    }

    private fun post(flow: String, body: JsonObject): JsonElement {
        val application = applications[body["ApplicationNo"]?.asString]?.takeIf { it.flow == flow }
            ?: return error("-1", "Başvuru bulunamadı.")
        val step = steps(flow)[application.step].asJsonObject
        // the previous step's post again (the SMS step's resend): a new code, the same step
        if (body["NextStep"]?.asString == application.step.toString()) {
            if (step["check"]?.asString == "sms") application.smsId = null
            return step(application)
        }
        if (body["NextStep"]?.asString != (application.step + 1).toString()) return error("-1", "Başvuru adımı geçersiz.")
        if (step["check"]?.asString == "sms" && (body["id"]?.asString != application.smsId || body["password"]?.asString != application.smsCode))
            return error("ValidationError", "Doğrulama kodu hatalı.")
        for (field in fields(step).map { it.asJsonObject }) {
            val value = body[field["DataName"]?.asString ?: continue]?.takeIf { it.isJsonPrimitive }?.asString ?: continue
            val message = invalid(field, value)
            if (message != null) return error("ValidationError", message)
        }
        if (step["check"]?.asString == "income" && (body["income"]?.asString?.toLongOrNull() ?: 0) < seed["minimumIncome"].asLong)
            return error("-1", "Aylık geliriniz Kredili Destek Hesabı için yeterli değil.")
        if (step["check"]?.asString == "team" && seed.getAsJsonArray("teams").none { it.asString == body["Team"]?.asString })
            return error("ValidationError", "Takım seçiniz.")
        if (step["check"]?.asString == "address" && !validAddress(body))
            return error("ValidationError", "Teslimat adresini seçiniz.")
        if (step["check"]?.asString == "offer" && !offered(step, body))
            return error("ValidationError", "Kredi teklifi bulunamadı.")
        body.entrySet().forEach { application.values.add(it.key, it.value) }
        application.step++
        return step(application)
    }

    /** A delivery point, or a city with one of its towns and an address text. */
    private fun validAddress(body: JsonObject): Boolean {
        if (body["addresstype"]?.asString == "GN") return seed.getAsJsonArray("deliveryPoints").any { it.asJsonObject["deliveryPointId"].asString == body["deliverypointid"]?.asString }
        val towns = seed.getAsJsonObject("towns")[body["citycode"]?.asString]?.asJsonArray ?: return false
        return towns.any { it.asJsonObject["Code"].asString == body["towncode"]?.asString } && !body["address"]?.asString.isNullOrBlank()
    }

    /** One of the step's credit offers, by campaign, amount and installment count. */
    private fun offered(step: JsonObject, body: JsonObject) = fields(step).map { it.asJsonObject }.filter { it["MobilElement"].asString == "creditamountfixed" }
        .flatMap { JsonParser.parseString(it["DefaultValue"].asString).asJsonArray }.any { offer ->
            listOf("campaignCode" to "campaignCode", "approvedAmount" to "amount", "installCount" to "installCount")
                .all { (key, posted) -> offer.asJsonObject[key]?.asString == body[posted]?.asString }
        }

    /** The product of the team chosen at the card type step (its price and delivery fee), as JSON text. */
    private fun product(application: Application): String {
        val cardTypes = steps(application.flow).flatMap { fields(it.asJsonObject) }.map { it.asJsonObject }
            .firstOrNull { it["MobilElement"].asString == "cardtypeselection" } ?: return ""
        return JsonParser.parseString(cardTypes["DefaultValue"].asString).asJsonObject.getAsJsonArray("productList")
            .firstOrNull { it.asJsonObject["team"].asString == application.values["Team"]?.asString }?.toString() ?: ""
    }

    /** The first rule list's message when the value meets none of the field's rule lists. */
    private fun invalid(field: JsonObject, value: String): String? {
        field.getAsJsonArray("Validators")?.forEach { validator ->
            val lists = JsonParser.parseString(validator.asJsonObject["AndroidRegex"].asString).asJsonArray.map { it.asJsonArray }
            if (lists.none { rules -> rules.all { value.matches(Regex(it.asJsonObject["regex"].asString)) } })
                return lists.first().first().asJsonObject["errorMessage"].asString
        }
        return null
    }

    private fun fields(step: JsonObject) = JsonArray().apply {
        step.getAsJsonArray("FormFields")?.forEach { field ->
            val use = field.asJsonObject["use"]?.asString
            add(if (use == null) field else seed.getAsJsonObject("fields").getAsJsonObject(use).deepCopy().apply {
                field.asJsonObject.entrySet().filter { it.key != "use" }.forEach { add(it.key, it.value) }
            })
        }
    }

    private fun step(application: Application): JsonObject {
        val step = steps(application.flow)[application.step].asJsonObject
        val response = JsonObject()
        response.addProperty("IsError", false)
        response.addProperty("ResponseCode", "0")
        response.addProperty("ApplicationNumber", application.number)
        response.addProperty("CurrentStep", application.step)
        response.addProperty("NextStep", application.step + 1)
        response.add("InitData", application.values.deepCopy().apply {
            entrySet().toList().filter { !it.value.isJsonPrimitive || !it.value.asJsonPrimitive.isString }.forEach { remove(it.key) }
        })
        val close = step["close"]?.asString
        if (close != null) {
            response.add("Step", JsonObject().apply {
                addProperty("Type", "CloseSuccess"); addProperty("Name", "Başvuru Sonucu")
                addProperty("Command", "application/step/${application.flow}")
            })
            response.add("FormFields", fields(JsonParser.parseString(
                """{"FormFields":[{"use":"result","DefaultValue":"$close Başvuru no: ${application.number}"},{"use":"finish"}]}""").asJsonObject))
            response.addProperty("HashedOtpID", SymerexBackend.sha256Hex("otp-${application.number}"))
        } else {
            response.add("Step", JsonObject().apply {
                addProperty("Type", step["Type"].asString); addProperty("Name", step["Name"].asString)
                addProperty("Command", step["Command"]?.asString ?: "application/step/${application.flow}")
            })
            step["FormType"]?.let { response.add("FormType", it) }
            if (step["check"]?.asString == "sms" && application.smsId == null) {
                application.smsId = UUID.randomUUID().toString()
                application.smsCode = (100000 + random.nextInt(900000)).toString()
            }
            val formFields = JsonParser.parseString(fields(step).toString()
                .replace("{nationality}", application.values["nationality"]?.asString ?: "TR").replace("{smsId}", application.smsId ?: "")).asJsonArray
            formFields.map { it.asJsonObject }.filter { it["DefaultValue"]?.asString == "{product}" }.forEach { it.addProperty("DefaultValue", product(application)) }
            response.add("FormFields", formFields)
        }
        return response
    }

    private fun error(code: String, message: String) = JsonObject().apply {
        addProperty("IsError", true)
        addProperty("ResponseCode", code)
        addProperty("ResponseMessage", message)
    }
}
