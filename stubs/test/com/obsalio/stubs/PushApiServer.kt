package com.obsalio.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.file.Files

/**
 * Stand-in for the push SDK's backend (the Obsalio push API), on a free loopback port. Apps (api key -> app config)
 * are seeded from stubs/data/obsalio/apps.json; sessions, their events, push tokens and push states live in memory.
 * While [failing] is set every API call answers 503. GET /files/NAME serves stubs/data/obsalio/NAME (push images,
 * popup pages).
 */
class PushApiServer(private val dataDir: File = File("stubs/data/obsalio")) {
    private val apps = JsonParser.parseString(File(dataDir, "apps.json").readText()).asJsonObject
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val sessions = LinkedHashMap<String, MutableList<JsonObject>>()
    private var sessionCount = 0
    private val allEvents = ArrayList<JsonObject>()
    val tokens = LinkedHashMap<String, String>()
    val pushEnabled = LinkedHashMap<String, Boolean>()

    @Volatile
    var failing = false

    val baseUrl get() = "http://${server.address.hostString}:${server.address.port}/"

    init {
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.start()
    }

    fun stop() = server.stop(0)

    companion object {
        /** A stand-in that the app's push SDK talks to: started before the app, whose Obsalio.init reads the setting. */
        fun forTheApp() = PushApiServer().also { System.setProperty("obsalio.baseUrl", it.baseUrl) }
    }

    /** The events of one session, in the order they arrived. */
    @Synchronized
    fun events(sessionId: String): List<JsonObject> = sessions[sessionId].orEmpty().toList()

    /** Every event received (each with its "path" and "sessionId"), in order. */
    @Synchronized
    fun allEvents(): List<JsonObject> = allEvents.toList()

    @Synchronized
    fun sessionIds(): List<String> = sessions.keys.toList()

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        if (exchange.requestMethod == "GET" && path.startsWith("/files/")) {
            val file = File(dataDir, path.removePrefix("/files/"))
            return if (file.isFile) reply(exchange, 200, Files.readAllBytes(file.toPath()), Files.probeContentType(file.toPath()) ?: "application/octet-stream")
            else reply(exchange, 404, "{}")
        }
        if (exchange.requestMethod == "GET" && path.startsWith("/v1/sessions/") && path.endsWith("/events")) {
            val events = JsonArray().apply { events(path.split("/")[3]).forEach { add(it) } }
            return reply(exchange, 200, events.toString())
        }
        if (failing) return reply(exchange, 503, "{\"error\":\"unavailable\"}")
        val app = apps.getAsJsonObject(exchange.requestHeaders.getFirst("X-Api-Key") ?: "")
            ?: return reply(exchange, 401, "{\"error\":\"unknown api key\"}")
        val body = JsonParser.parseString(exchange.requestBody.readBytes().decodeToString().ifEmpty { "{}" }).asJsonObject
        val identifiers = body.getAsJsonObject("identifiers") ?: JsonObject()
        val sessionId = identifiers.get("sessionId")?.takeUnless { it.isJsonNull }?.asString
        val deviceId = identifiers.get("deviceId")?.takeUnless { it.isJsonNull }?.asString ?: ""
        synchronized(this) {
            when (path.removePrefix("/v1/")) {
                "session" -> {
                    val id = "s${++sessionCount}"
                    sessions[id] = ArrayList()
                    return reply(exchange, 200, JsonObject().apply { addProperty("sessionId", id); add("appConfig", app.get("appConfig")) }.toString())
                }
                "config" -> return reply(exchange, 200, JsonObject().apply { add("appConfig", app.get("appConfig")) }.toString())
                "push/register" -> tokens[deviceId] = body.get("token").asString
                "push/enable", "push/disable" -> pushEnabled[deviceId] = path.endsWith("enable")
                "event", "push/receive", "push/dismiss", "geofence" -> {
                    // Receive and dismiss events may come before a session exists
                    val events = sessions[sessionId ?: ""] ?: if (sessionId == null) sessions.getOrPut("") { ArrayList() } else null
                    events ?: return reply(exchange, 404, "{\"error\":\"unknown session\"}")
                    val event = body.getAsJsonObject("event").deepCopy().apply {
                        addProperty("path", path.removePrefix("/v1/")); addProperty("sessionId", sessionId)
                    }
                    events.add(event)
                    allEvents.add(event)
                }
                else -> return reply(exchange, 404, "{\"error\":\"unknown path\"}")
            }
        }
        reply(exchange, 200, "{}")
    }

    private fun reply(exchange: HttpExchange, status: Int, body: String) = reply(exchange, status, body.toByteArray(), "application/json")

    private fun reply(exchange: HttpExchange, status: Int, body: ByteArray, type: String) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.write(body)
    }
}
