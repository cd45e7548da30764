package com.symerex.stubs

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID

/**
 * Stand-in for the Symerex backend behind com.symerex.networking: one HTTP server on a free
 * loopback port, state in memory, seeded from stubs/data/symerex-backend.json. It serves the
 * configuration (whose endpoint map points every key it handles back at itself) and the keyed
 * POSTs; each part adds its keys to [handlers]. Every request must carry a control bit that
 * matches its body and session id; keys other than REGISTER and TOKEN need a bearer token, either
 * a seeded user's or one it issued.
 */
class SymerexBackend(dataFile: File = File("stubs/data/symerex-backend.json")) : AutoCloseable {

    class Call(val key: String, val body: JsonObject, val customerNumber: String?, val headers: Map<String, String> = emptyMap(),
               val query: Map<String, String> = emptyMap())

    /** A text/html reply carries its page as a JSON string. */
    class Reply(val code: Int, val body: JsonElement, val contentType: String = "application/json; charset=utf-8")

    private val seed = JsonParser.parseString(dataFile.readText()).asJsonObject
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val url = "http://${InetAddress.getLoopbackAddress().hostAddress}:${server.address.port}"
    val configurationUrl = "$url/configuration"

    val handlers = LinkedHashMap<String, (Call) -> Reply>()
    /** Keys that check their callers themselves. */
    val publicKeys = mutableSetOf("REGISTER", "TOKEN")

    /** Bearer token -> customer number (null for a device token issued by TOKEN). */
    val tokens = HashMap<String, String?>()

    /** Device id -> the salt its next register key is made with. */
    private val deviceSalts = HashMap<String, String>()
    private val deviceClients = HashMap<String, String>()

    /** Keys of every request received, in order. */
    val received = java.util.concurrent.CopyOnWriteArrayList<String>()

    val gson = Gson()
    val softOtp = SoftOtpService(this)

    init {
        seed.getAsJsonArray("users").forEach { tokens[it.asJsonObject["token"].asString] = it.asJsonObject["customerNumber"].asString }
        handlers["REGISTER"] = ::register
        handlers["TOKEN"] = ::token
        server.createContext("/") { exchange -> try { answer(exchange) } finally { exchange.close() } }
        server.start()
    }

    override fun close() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val key = path.removePrefix("/api/")
        received += key
        val reply = when {
            controlBit(text, exchange.requestHeaders.getFirst("SessionID").orEmpty()) != exchange.requestHeaders.getFirst("ControlBit") ->
                error(400, "CONTROL_BIT", "Control bit does not match the body")
            path == "/configuration" -> Reply(200, configuration())
            handlers[key] == null -> error(404, "404", "Unknown endpoint $path")
            else -> {
                val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
                if (key !in publicKeys && (token == null || token !in tokens)) error(401, "401", "Unauthorized")
                else handlers.getValue(key)(Call(key, JsonParser.parseString(text.ifEmpty { "{}" }).asJsonObject, tokens[token],
                    java.util.TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER).apply { exchange.requestHeaders.forEach { (k, v) -> put(k, v.first()) } },
                    exchange.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }
                        .associate { java.net.URLDecoder.decode(it.substringBefore("="), "UTF-8") to java.net.URLDecoder.decode(it.substringAfter("="), "UTF-8") }))
            }
        }
        val bytes = (if (reply.contentType.startsWith("text/")) reply.body.asString else reply.body.toString()).toByteArray()
        exchange.responseHeaders.add("Content-Type", reply.contentType)
        exchange.requestHeaders.getFirst("SessionID")?.let { exchange.responseHeaders.add("SessionID", it) }
        exchange.sendResponseHeaders(reply.code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun configuration() = JsonObject().apply {
        addProperty("version", seed["version"].asString)
        add("endpoints", JsonObject().apply { handlers.keys.forEach { addProperty(it, "$url/api/$it") } })
    }

    private fun client(body: JsonObject) = seed.getAsJsonArray("clients").map { it.asJsonObject }.firstOrNull {
        it["clientId"].asString == body["clientID"]?.asString && it["clientSecret"].asString == body["clientSecret"]?.asString
    }

    private fun register(call: Call): Reply {
        val missing = listOf("clientID", "uniqueDeviceId").filter { call.body[it]?.asString.isNullOrBlank() }
        if (missing.isNotEmpty()) return Reply(422, JsonArray().apply {
            missing.forEach { add(JsonObject().apply { addProperty("error", it); addProperty("message", "$it is required") }) }
        })
        if (client(call.body) == null) return error(401, "CLIENT", "Unknown client")
        val deviceId = call.body["uniqueDeviceId"].asString
        deviceClients[deviceId] = call.body["clientID"].asString
        return Reply(200, JsonObject().apply { addProperty("RegisterKeySalt", newSalt(deviceId)) })
    }

    /** The register key must be Base64(SHA-256(device id + client id + the device's salt)). */
    private fun token(call: Call): Reply {
        if (client(call.body) == null) return error(401, "CLIENT", "Unknown client")
        val registerKey = call.body["registerKey"]?.asString
        val deviceId = deviceSalts.keys.firstOrNull { id ->
            val digest = MessageDigest.getInstance("SHA-256").digest((id + deviceClients[id] + deviceSalts[id]).toByteArray())
            Base64.getEncoder().encodeToString(digest) == registerKey
        } ?: return error(401, "REGISTER_KEY", "Register key is not valid")
        val token = UUID.randomUUID().toString()
        tokens[token] = null
        return Reply(200, JsonObject().apply {
            addProperty("AccessToken", token)
            addProperty("TokenType", "Bearer")
            addProperty("RegisterKeySalt", newSalt(deviceId))
        })
    }

    private fun newSalt(deviceId: String) = UUID.randomUUID().toString().also { deviceSalts[deviceId] = it }

    fun error(code: Int, errorCode: String, message: String) = Reply(code, JsonObject().apply {
        addProperty("errorCode", errorCode)
        addProperty("errorMessage", message)
    })

    companion object {
        fun sha256Hex(text: String) =
            MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

        fun controlBit(body: String, sessionId: String) =
            sha256Hex(body.replace("İ", "I").lowercase().trim { it <= ' ' }.replace(" ", "") + sessionId)
    }
}
