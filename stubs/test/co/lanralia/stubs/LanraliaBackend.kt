/*
 * Stand-in for the feedback service's backend (the host of the SDK's apiUrl, eventUrl and feedbackUrl):
 * a loopback HTTP server whose apps and channels are seeded from stubs/data/lanralia.json. It answers
 * the SDK detail and the trigger of a code from the channel's state (status, quota of triggers,
 * customers that already answered, display rate), stores tracked events, and serves a feedback page
 * whose buttons post widget events to the app's "LanraliaSDK" JavaScript interface.
 */
package co.lanralia.stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.Collections

class LanraliaBackend(dataFile: File = File("stubs/data/lanralia.json")) {
    private val gson = Gson()
    private val data = gson.fromJson(dataFile.readText(), JsonObject::class.java)
    private val triggered = HashMap<String, Int>()
    val events: MutableList<JsonObject> = Collections.synchronizedList(ArrayList())
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val url: String get() = "http://${server.address.address.hostAddress}:${server.address.port}"

    init {
        server.createContext("/public/v1/mobile_sdks/code/detail") { answer(it) { detail(query(it)) } }
        server.createContext("/public/v1/mobile_sdks/code/trigger") { answer(it) { trigger(gson.fromJson(body(it), JsonObject::class.java)) } }
        server.createContext("/events") { answer(it) { track(gson.fromJson(body(it), JsonObject::class.java)) } }
        server.createContext("/feedback") { answer(it) { 200 to page(query(it)) } }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    /** The channel of a request whose app, key, platform and bundle match, or the error to answer. */
    private fun channel(request: JsonObject): Pair<JsonObject?, Pair<Int, String>?> {
        val fields = listOf("app_id", "access_key", "bundle_id")
        if (fields.any { request[it]?.asString != data[it].asString } || request["platform_id"]?.asString != "android") {
            return null to (401 to """{"message":"unknown app or access key"}""")
        }
        val channel = data.getAsJsonObject("channels").getAsJsonObject(request["code"]?.asString ?: "")
            ?: return null to (404 to """{"message":"unknown code"}""")
        return channel to null
    }

    @Synchronized
    private fun detail(request: JsonObject): Pair<Int, String> {
        val (channel, error) = channel(request)
        if (channel == null) return error!!
        val detail = JsonObject()
        detail.addProperty("code", request["code"].asString)
        for (key in listOf("display_rate", "display_once", "display_once_delay_period")) detail.add(key, channel[key])
        detail.add("mobile_channel", JsonObject().apply { add("status", channel["status"]) })
        return 200 to detail.toString()
    }

    @Synchronized
    private fun trigger(request: JsonObject): Pair<Int, String> {
        val (channel, error) = channel(request)
        if (channel == null) return error!!
        val code = request["code"].asString
        if (channel["status"].asString == "passive") return 409 to """{"message":"channel is passive"}"""
        val customerId = request.getAsJsonObject("customer")?.get("external_id")?.asString
        val reply = JsonObject()
        val hideType = when {
            customerId != null && channel.getAsJsonArray("responded").any { it.asString == customerId } -> "prevent_multiple_feedback"
            triggered.getOrDefault(code, 0) >= channel["quota"].asInt -> "channel_quota_exceeded"
            else -> null
        }
        val count = triggered.getOrDefault(code, 0) + if (hideType == null) 1 else 0
        triggered[code] = count
        val flow = JsonObject()
        flow.addProperty("flow_id", "$code-$count")
        flow.addProperty("code", code)
        flow.add("customer", request["customer"])
        flow.add("payload", request["payload"])
        reply.addProperty("flow_id", "$code-$count")
        reply.add("display_rate", channel["display_rate"])
        reply.addProperty("payload", Base64.getEncoder().encodeToString(flow.toString().toByteArray()))
        reply.addProperty("customer_id", customerId)
        reply.addProperty("hide_widget", hideType != null)
        reply.add("hide_widget_type", gson.toJsonTree(listOfNotNull(hideType)))
        return 200 to reply.toString()
    }

    private fun track(event: JsonObject): Pair<Int, String> {
        if (event["event"]?.asString.isNullOrBlank()) return 422 to """{"message":"event is required"}"""
        events += event
        return 201 to """{"id":${events.size}}"""
    }

    /** The survey of the flow in the payload, in the requested language; each button posts one widget event. */
    private fun page(query: JsonObject): String {
        val flow = gson.fromJson(String(Base64.getDecoder().decode(query["payload"]?.asString ?: "")), JsonObject::class.java)
        val code = flow?.get("code")?.asString ?: return "<html><body>No survey</body></html>"
        val post = { type: String -> """LanraliaSDK.postMessage(JSON.stringify({type:'$type',channel_id:'$code',channel_name:'$code',has_chat:false}))""" }
        val question = if (query["lang"]?.asString == "tr") "Bizi tavsiye eder misiniz?" else "Would you recommend us?"
        return """<html><body><h1>$question</h1><p>${flow["flow_id"].asString}</p>
            |<button onclick="${post("send_feedback")}">Send</button>
            |<button onclick="${post("redirect_to_store")}">Rate</button>
            |<button onclick="${post("closed")}">Close</button>
            |<script>${post("show_success")}</script></body></html>""".trimMargin()
    }

    private fun query(exchange: HttpExchange) = JsonObject().apply {
        exchange.requestURI.rawQuery?.split('&')?.map { it.split('=', limit = 2) }?.forEach {
            addProperty(URLDecoder.decode(it[0], "UTF-8"), URLDecoder.decode(it.getOrElse(1) { "" }, "UTF-8"))
        }
    }

    private fun body(exchange: HttpExchange) = exchange.requestBody.readBytes().toString(Charsets.UTF_8)

    private fun answer(exchange: HttpExchange, handle: () -> Pair<Int, String>) {
        val (status, text) = try {
            handle()
        } catch (e: RuntimeException) {
            400 to """{"message":"${e.javaClass.simpleName}"}"""
        }
        val bytes = text.toByteArray()
        val type = if (text.startsWith("<")) "text/html" else "application/json"
        exchange.responseHeaders.add("Content-Type", "$type; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
