package com.symerex.passobank.stubs

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import com.symerex.stubs.SymerexBackend.Reply
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID

/**
 * Stand-in for the bank's document service (com.symerex.passobank.Feature.Document.api.DocumentApi):
 * `document/getToken` on [PassoBankBackend] gives the user a one-time page URL; the page server
 * (its own loopback port) shows that user's document from stubs/data/passobank_documents.json once.
 */
class DocumentBackend(passo: PassoBankBackend, dataFile: File = File("stubs/data/passobank_documents.json")) : AutoCloseable {
    private val documents = JsonParser.parseString(dataFile.readText()).asJsonObject
    private val pages = HashMap<String, String>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val pageUrl = "http://${InetAddress.getLoopbackAddress().hostAddress}:${server.address.port}/document/"

    /** What the setting `passobank.documentTokenUrl` points at. */
    val tokenUrl = "${passo.baseUrl}document/getToken"

    init {
        passo.data("document/getToken") { _, customer ->
            if (!documents.has(customer)) passo.error("UnExpected", "DOCUMENT", "Görüntülenecek belge bulunamadı.")
            else Reply(200, JsonObject().apply { addProperty("url", pageUrl + UUID.randomUUID().toString().also { pages[it] = customer }) })
        }
        server.createContext("/document/") { exchange ->
            val document = pages.remove(exchange.requestURI.path.removePrefix("/document/"))?.let { documents.getAsJsonObject(it) }
            val html = if (document == null) "<html><body><h1>Bağlantının süresi doldu</h1></body></html>"
                else "<html><head><title>${document["title"].asString}</title></head><body><h1>${document["title"].asString}</h1><p>${document["body"].asString}</p></body></html>"
            val bytes = html.toByteArray()
            exchange.responseHeaders.add("Content-Type", "text/html; charset=utf-8")
            exchange.sendResponseHeaders(if (document == null) 404 else 200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    override fun close() = server.stop(0)
}
