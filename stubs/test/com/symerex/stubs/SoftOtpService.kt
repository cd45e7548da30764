/*
 * Registers its handlers on the shared backend map, and keeps devices and validations in memory
 * for the life of the object. START_ACTIVATION creates a device at status 0, and
 * COMPLETE_ACTIVATION moves it to 1 once the code over its private key matches. An active device
 * gets its unanswered validation from GET_VALIDATION, or a new one if it has none.
 * CONFIRM_VALIDATION accepts a single answer and stores the status sent in the body, which
 * CHECK_STATUS then returns. Every lookup fails unless the device belongs to the caller's customer
 * number.
 */
package com.symerex.stubs

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.symerex.stubs.SymerexBackend.Call
import com.symerex.stubs.SymerexBackend.Reply
import java.nio.ByteBuffer
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Stand-in for the soft OTP server, the soft-OTP keys of [SymerexBackend]: devices with their
 * private keys (status 0 until activated and after deactivation, 1 while active) and validations
 * with the challenges it made. Codes are checked by computing the same TOTP (HMAC-SHA1, 6 digits,
 * 40 s, one step of drift): over the private key to activate, over sha256hex(private key +
 * challenge) to confirm. Every call must come with its customer's token.
 */
class SoftOtpService(private val backend: SymerexBackend) {

    class Device(val id: String, val customerNumber: String, val privateKey: String, val info: JsonObject) {
        var status = 0
        var location: JsonObject? = null
        var deviceToken: String? = info["deviceToken"]?.asString
    }

    class Validation(val requestId: String, val device: Device, val challenge: String) {
        var status = 0
    }

    val devices = LinkedHashMap<String, Device>()
    val validations = LinkedHashMap<String, Validation>()

    init {
        with(backend.handlers) {
            put("START_ACTIVATION", ::startActivation)
            put("COMPLETE_ACTIVATION") { call -> device(call, 0) { device -> complete(call, device) } }
            put("DEACTIVATION") { call -> device(call, 1) { it.status = 0; result() } }
            put("REGISTERED_DEVICES", ::registeredDevices)
            put("UPDATE_DEVICE_TOKEN") { call -> device(call, 1) { it.deviceToken = call.body["deviceToken"].asString; Reply(200, JsonPrimitive(true)) } }
            put("GET_VALIDATION") { call -> device(call, 1, ::pendingValidation) }
            put("CONFIRM_VALIDATION") { call -> validation(call) { confirm(call, it) } }
            put("CHECK_STATUS") { call -> validation(call) { Reply(200, validationJson(it).apply { addProperty("status", it.status) }) } }
        }
    }

    private fun result() = Reply(200, JsonObject().apply { addProperty("result", true) })

    private fun startActivation(call: Call): Reply {
        val customer = call.customerNumber ?: return backend.error(403, "403", "A customer's token is required")
        val device = Device(UUID.randomUUID().toString(), customer, UUID.randomUUID().toString().replace("-", ""), call.body["deviceInfo"].asJsonObject)
        devices[device.id] = device
        return Reply(200, JsonObject().apply { addProperty("otpDeviceId", device.id); addProperty("privateKey", device.privateKey) })
    }

    /** The caller's own device named by otpDeviceId, in the given status. */
    private fun device(call: Call, status: Int, then: (Device) -> Reply): Reply {
        val device = devices[call.body["otpDeviceId"]?.asString]
        return if (device == null || device.customerNumber != call.customerNumber || device.status != status)
            backend.error(404, "DEVICE", "No such device") else then(device)
    }

    private fun complete(call: Call, device: Device): Reply {
        if (!codeMatches(device.privateKey, call.body["otpValue"].asString)) return wrongCode()
        device.status = 1
        device.location = call.body["location"].asJsonObject
        return result()
    }

    private fun registeredDevices(call: Call): Reply {
        if (call.body["customerNumber"].asString != call.customerNumber) return backend.error(403, "403", "Not your customer number")
        val status = call.body["status"].asInt
        return Reply(200, JsonObject().apply {
            add("devices", backend.gson.toJsonTree(devices.values.filter { it.customerNumber == call.customerNumber && it.status == status }.map {
                mapOf("otpDeviceId" to it.id, "deviceName" to it.info["deviceName"].asString, "manufacturer" to it.info["manufacturer"].asString,
                    "osVersion" to it.info["osVersion"].asString, "status" to it.status)
            }))
        })
    }

    private fun pendingValidation(device: Device): Reply {
        val validation = validations.values.firstOrNull { it.device == device && it.status == 0 }
            ?: Validation(UUID.randomUUID().toString(), device, UUID.randomUUID().toString()).also { validations[it.requestId] = it }
        return Reply(200, validationJson(validation).apply { addProperty("challenge", validation.challenge) })
    }

    private fun validationJson(validation: Validation) = JsonObject().apply { addProperty("requestId", validation.requestId) }

    private fun validation(call: Call, then: (Validation) -> Reply): Reply {
        val validation = validations[call.body["requestId"]?.asString]
        return if (validation == null || validation.device.customerNumber != call.customerNumber)
            backend.error(404, "VALIDATION", "No such validation") else then(validation)
    }

    private fun confirm(call: Call, validation: Validation): Reply {
        if (validation.status != 0) return backend.error(409, "VALIDATION", "Already answered")
        val secret = SymerexBackend.sha256Hex(validation.device.privateKey + validation.challenge)
        if (!codeMatches(secret, call.body["otpValue"]?.asString)) return wrongCode()
        validation.status = call.body["status"].asInt
        return result()
    }

    private fun wrongCode() = backend.error(400, "OTP", "The code is wrong")

    companion object {
        fun totp(secret: String, counter: Long): String {
            val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(secret.toByteArray(), "HmacSHA1")) }
            val hash = mac.doFinal(ByteBuffer.allocate(8).putLong(counter).array())
            val offset = hash.last().toInt() and 0xf
            val binary = ByteBuffer.wrap(hash, offset, 4).int and 0x7fffffff
            return (binary % 1_000_000).toString().padStart(6, '0')
        }

        fun codeMatches(secret: String, code: String?) =
            (-1..1).any { totp(secret, System.currentTimeMillis() / 40_000 + it) == code }
    }
}
