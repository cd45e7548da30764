package com.symerex.stubs

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.util.Locale

/**
 * Stand-in for the bank's security-question (ASQ) service behind the keyed endpoints the card SDK
 * posts through com.symerex.networking: it adds its keys to a [SymerexBackend]. Each user's state
 * (national id, last logins the host stores at sign-in, ASQ Active/Closed/Blocked, the question and answer, the demographic question that
 * unblocks it, the card that also unblocks it) is seeded from stubs/data/passobank-asq.json and
 * changes with the calls; the device is matched when the soft-OTP stand-in holds it active for the
 * user, and matched after the last password change when one of the user's devices was paired (ISO dates)
 * after it. The soft-OTP device list also takes the user's national id (the one id of the user the card
 * SDK holds) for the customer number.
 */
class AsqBackend(private val backend: SymerexBackend, dataFile: File = File("stubs/data/passobank-asq.json")) {

    /** Customer number -> that user's state, as in the data file. */
    val users = JsonParser.parseString(dataFile.readText()).asJsonObject.getAsJsonArray("users")
        .associate { it.asJsonObject["customerNumber"].asString to it.asJsonObject }

    private val wrongAnswers = HashMap<String, Int>()

    init {
        backend.handlers["REGISTERED_DEVICES"]?.let { list ->
            backend.handlers["REGISTERED_DEVICES"] = { call ->
                val user = users.values.firstOrNull { it["nationalId"].asString == call.body["customerNumber"]?.asString }
                list(if (user == null) call else SymerexBackend.Call(call.key, call.body.deepCopy().apply {
                    addProperty("customerNumber", user["customerNumber"].asString)
                }, call.customerNumber, call.headers))
            }
        }
        backend.handlers["GET_USER_STATUS"] = user { call, user ->
            val device = call.body["deviceId"]?.asString
            ok(JsonObject().apply {
                addProperty("isDeviceMatched", backend.softOtp.devices[device]?.let { it.customerNumber == call.customerNumber && it.status == 1 } == true)
                addProperty("hasOriginalSignature", user["hasOriginalSignature"].asBoolean)
                addProperty("isDeviceMatchedAfterLastPasswordChange", user["lastPasswordChange"]?.asString?.let { changed ->
                    user.getAsJsonArray("devicesPaired")?.any { it.asString > changed } } == true)
                addProperty("asqInfo", user["asq"].asString)
            })
        }
        backend.handlers["ASQ_GET_QUESTION"] = user { _, user ->
            if (user["asq"].asString != "Active") return@user backend.error(400, "Auth.ErrorCode.AsqNotActive", "Güvenlik sorunuz aktif değil.")
            ok(JsonObject().apply { addProperty("question", user["question"].asString) })
        }
        backend.handlers["ASQ_CONFIRM"] = user { call, user ->
            val customer = user["customerNumber"].asString
            when {
                user["asq"].asString != "Active" -> blocked()
                same(call.body["answer"]?.asString, user["answer"].asString) -> { wrongAnswers.remove(customer); ok() }
                wrongAnswers.merge(customer, 1) { a, b -> a + b }!! >= MAX_WRONG_ANSWERS -> { user.addProperty("asq", "Blocked"); blocked() }
                else -> backend.error(400, "Auth.ErrorCode.AsqWrongAnswer", "Cevabınız hatalı.")
            }
        }
        backend.handlers["ASQ_COLLECT"] = user { call, user ->
            val question = call.body["question"]?.asString.orEmpty()
            val answer = call.body["answer"]?.asString.orEmpty()
            if (question.isBlank() || answer.isBlank()) return@user backend.error(400, "Auth.ErrorCode.AsqEmpty", "Soru ve cevap boş olamaz.")
            if (user["asq"].asString == "Blocked") return@user blocked()
            user.addProperty("question", question)
            user.addProperty("answer", answer)
            user.addProperty("asq", "Active")
            ok()
        }
        backend.handlers["ASQ_GET_SECURITY_INFORMATION"] = user { _, user ->
            ok(user.getAsJsonObject("demographic").deepCopy().apply { remove("answer") })
        }
        backend.handlers["ASQ_REMOVE_BLOCK"] = user { call, user -> removeBlock(call.body, user) }
    }

    /** The demographic answer's two letters (1-based positions) or the card's number, CVV and PIN unblock. */
    private fun removeBlock(body: JsonObject, user: JsonObject): SymerexBackend.Reply {
        val right = when (body["verificationType"]?.asString) {
            "Demographic" -> {
                val question = user.getAsJsonObject("demographic")
                val answer = question["answer"].asString
                body["demographicQuestionId"]?.asString == question["questionId"].asString &&
                    same(body["demographicAnswerFirstChar"]?.asString, answer.getOrNull(question["firstIndex"].asInt - 1)?.toString()) &&
                    same(body["demographicAnswerSecondChar"]?.asString, answer.getOrNull(question["secondIndex"].asInt - 1)?.toString())
            }
            "Card" -> {
                val card = user.getAsJsonObject("card")
                body["cardNumber"]?.asString?.filter { it.isDigit() } == card["cardNumber"].asString &&
                    body["cardCvv"]?.asString == card["cvv"].asString && body["cardPin"]?.asString == card["pin"].asString
            }
            else -> return backend.error(400, "Auth.ErrorCode.VerificationType", "Doğrulama türü geçersiz.")
        }
        if (!right) return backend.error(400, "Auth.ErrorCode.AsqRemoveBlockFailed", "Girdiğiniz bilgiler hatalı.")
        // an unblocked question is closed: the user sets a new one
        user.addProperty("asq", "Closed")
        wrongAnswers.remove(user["customerNumber"].asString)
        return ok()
    }

    private fun user(handle: (SymerexBackend.Call, JsonObject) -> SymerexBackend.Reply): (SymerexBackend.Call) -> SymerexBackend.Reply = { call ->
        users[call.customerNumber]?.let { handle(call, it) } ?: backend.error(401, "401", "No user is signed in")
    }

    private fun same(given: String?, expected: String?) =
        given != null && expected != null && given.trim().uppercase(TR) == expected.trim().uppercase(TR)

    private fun blocked() = backend.error(400, "Auth.ErrorCode.AsqAuthenticationBlock", "Güvenlik sorunuz bloke oldu.")

    private fun ok(body: JsonObject = JsonObject().apply { addProperty("result", true) }) = SymerexBackend.Reply(200, body)

    companion object {
        const val MAX_WRONG_ANSWERS = 3
        private val TR = Locale("tr", "TR")
    }
}
