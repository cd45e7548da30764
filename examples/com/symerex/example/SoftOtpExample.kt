package com.symerex.example

import com.google.gson.GsonBuilder
import com.symerex.await
import com.symerex.common.CommonManager
import com.symerex.common.data.models.Error
import com.symerex.common.data.models.SdkResponse
import com.symerex.softotp.SoftOtpManager
import com.symerex.softotp.data.enums.DeviceStatus
import com.symerex.softotp.data.enums.ValidationStatus
import com.symerex.softotp.data.utils.SoftOtpPreferences
import com.symerex.stubs.ShadowLocationServices
import com.symerex.stubs.SymerexBackend
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Start command of the soft OTP SDK and the shared networking under it, playing the card SDK that
 * calls them: boots the app, starts the Symerex backend stand-in, runs CommonManager.init against
 * it, then each command of -Dexample.args in turn and prints its result. Commands:
 * activate(TOKEN,DEVICE_TOKEN) registeredDevices(CUSTOMER,ACTIVE|INACTIVE) updateDeviceToken(TOKEN)
 * getValidation confirmValidation(APPROVED|REJECTED) checkStatus(REQUEST_ID, default the last
 * fetched) deactivate(DEVICE_ID, default this device) otpDeviceId post(KEY,JSON_BODY).
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowLocationServices::class])
class SoftOtpExample {
    /**
     * serializeNulls keeps null fields in the printed responses, so empty values show instead of
     * vanishing.
     */
    private val gson = GsonBuilder().serializeNulls().create()

    @Test
    fun run() {
        val backend = SymerexBackend()
        val context = RuntimeEnvironment.getApplication()
        System.setProperty("symerex.configurationUrl", backend.configurationUrl)
        // A value passed with -D is kept; otherwise the default is set, here and for the secret
        // below.
        System.setProperty("symerex.clientId", System.getProperty("symerex.clientId", "pellanex-android"))
        System.setProperty("symerex.clientSecret", System.getProperty("symerex.clientSecret", "pellanex-android-secret"))
        // A successful init prints null, since the callback's Error is null then.
        println("init -> " + gson.toJson(await<Error?> { CommonManager.init(context, it) }))
        // Commands are found anywhere in the text and need no separator, e.g. "getValidation
        // checkStatus(R1)" gives two matches; arguments cannot contain parentheses.
        Regex("""(\w+)(?:\(([^()]*)\))?""").findAll(System.getProperty("example.args", "")).forEach { command ->
            val name = command.groupValues[1]
            // Empty pieces are dropped, so a command without parentheses gets an empty list and
            // the getOrElse/getOrNull defaults below apply.
            val args = command.groupValues[2].split(',').map { it.trim() }.filter { it.isNotEmpty() }
            // valueOf throws IllegalArgumentException for a status outside the enum; post takes
            // its body as the raw text after the first comma, so commas inside the JSON survive,
            // and "{}" when there is none.
            val result: Any? = when (name) {
                "activate" -> await<SdkResponse<Boolean>> { SoftOtpManager.activate(context, args[0], args.getOrElse(1) { "" }, it) }
                "registeredDevices" -> await { SoftOtpManager.registeredDevices(args[0], DeviceStatus.valueOf(args[1]), it) }
                "updateDeviceToken" -> await { SoftOtpManager.updateDeviceToken(args[0], it) }
                "getValidation" -> await { SoftOtpManager.getValidation(it) }
                "confirmValidation" -> await { SoftOtpManager.confirmValidation(context, ValidationStatus.valueOf(args[0]), it) }
                "checkStatus" -> await { SoftOtpManager.checkStatus(args.getOrElse(0) { SoftOtpPreferences.requestId.orEmpty() }, it) }
                "deactivate" -> await { SoftOtpManager.deactivate(args.getOrNull(0), it) }
                "otpDeviceId" -> SoftOtpManager.otpDeviceId
                "post" -> await<String> { CommonManager.networking!!.postData(args[0], command.groupValues[2].substringAfter(',', "{}"), it) }
                else -> "unknown command"
            }
            // Strings are printed as they are, everything else as JSON.
            println("${command.value} -> " + (result as? String ?: gson.toJson(result)))
        }
        backend.close()
    }
}
