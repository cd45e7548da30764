package com.symerex.passobank.stubs

import com.google.gson.JsonObject
import com.symerex.stubs.ApplicationFlows
import com.symerex.stubs.SymerexBackend.Reply
import java.io.ByteArrayInputStream
import java.util.Base64
import javax.imageio.ImageIO

/**
 * Stand-in for the card SDK's photo calls (Feature/Camera/api/CameraApi) on [PassoBankBackend]:
 * `Application/LoadPicture`, the command of the application flows' photo step, takes the step's Base64
 * JPEG ("data"), keeps it as the user's photo and hands the rest of the step to [flows];
 * `PassoligApplication/GetTffUsersPhoto` answers the photo kept for the user (empty when none).
 */
class PhotoBackend(passo: PassoBankBackend, flows: ApplicationFlows) {
    /** Customer number -> Base64 JPEG. */
    val photos = HashMap<String, String>()

    init {
        passo.data("Application/LoadPicture") { call, customer ->
            val data = call.body["data"]?.asString ?: ""
            val bytes = try { Base64.getMimeDecoder().decode(data) } catch (e: IllegalArgumentException) { ByteArray(0) }
            val jpeg = bytes.size > 2 && bytes[0] == 0xFF.toByte() && bytes[1] == 0xD8.toByte() &&
                ImageIO.read(ByteArrayInputStream(bytes)) != null
            if (!jpeg) Reply(200, JsonObject().apply {
                addProperty("IsError", true); addProperty("ResponseCode", "ValidationError")
                addProperty("ResponseMessage", "Fotoğraf yüklenemedi, lütfen başka bir fotoğraf seçiniz.")
            }) else {
                val body = call.body.deepCopy().apply { remove("data") }
                val flow = flows.applications[body["ApplicationNo"]?.asString]?.flow ?: ""
                val answer = flows.answer("application/step/$flow", body)!!
                if (answer.asJsonObject["IsError"]?.asBoolean != true) photos[customer] = data
                Reply(200, answer)
            }
        }
        passo.data("PassoligApplication/GetTffUsersPhoto") { _, customer ->
            Reply(200, JsonObject().apply { addProperty("PhotoBase64Value", photos[customer] ?: "") })
        }
    }
}
