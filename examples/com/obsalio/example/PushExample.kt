package com.obsalio.example

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.BatteryManager
import android.os.Looper
import com.obsalio.NMSDKModule
import com.obsalio.Obsalio
import com.obsalio.ObsalioActivityPush
import com.obsalio.ObsalioEvent
import com.obsalio.stubs.FcmStandIn
import com.obsalio.stubs.PushApiServer
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The push SDK from the app's start (MainApplication.onCreate calls Obsalio.init) against the push API stand-in.
 * Commands (-Dexample.args, space separated): event(NAME) battery(PERCENT) push(ID,TEXT) silent(ID)
 * popup(ID,FILE) tap(ID) dismiss(ID) fail(on|off) events
 */
@RunWith(RobolectricTestRunner::class)
class PushExample {
    private val app = RuntimeEnvironment.getApplication()
    private val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    private fun <T> waitFor(seconds: Int = 10, value: () -> T?): T? {
        repeat(seconds * 50) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    private fun push(id: String, type: Int, action: String, text: String) = FcmStandIn.deliver(app, "pellanex", mapOf("_nm" to
        "{\"pushId\":\"$id\",\"pushType\":$type,\"isDeliveryRequested\":true,\"pushAction\":$action,\"pushStyle\":{\"contentText\":\"$text\"}}"))

    @Test
    fun run() {
        val session = waitFor { NMSDKModule.stateManager.identifiers.sessionId }
        println("session: $session, push token: ${waitFor { server.tokens[NMSDKModule.stateManager.identifiers.deviceId] }}")
        for (command in System.getProperty("example.args", "events").split(" ").filter { it.isNotBlank() }) {
            val name = command.substringBefore("(")
            val args = command.substringAfter("(", "").removeSuffix(")").split(",")
            when (name) {
                "event" -> Obsalio.sendEvent(ObsalioEvent(args[0]))
                "battery" -> {
                    app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, args[0].toInt()).putExtra(BatteryManager.EXTRA_SCALE, 100))
                    app.sendBroadcast(Intent(Intent.ACTION_BATTERY_LOW))
                }
                "push" -> push(args[0], 1, "{\"at\":0}", args.getOrElse(1) { "Hello" })
                "silent" -> push(args[0], 6, "{\"at\":0}", "")
                "popup" -> push(args[0], 3, "{\"at\":2,\"popupOnHome\":true,\"url\":\"${server.baseUrl}files/${args.getOrElse(1) { "popup.html" }}\"}", "")
                "tap" -> waitFor { notifications.getNotification(args[0].toInt()) }?.let {
                    val intent = shadowOf(it.contentIntent).savedIntent
                    Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<android.app.Activity>, intent).create()
                }
                "dismiss" -> waitFor { notifications.getNotification(args[0].toInt()) }?.let { app.sendBroadcast(shadowOf(it.deleteIntent).savedIntent) }
                "fail" -> server.failing = args[0] == "on"
                "events" -> waitFor(2) { null }
            }
            waitFor(1) { null }
            println("> $command")
            notifications.allNotifications.forEach { println("  notification: ${it.extras.getCharSequence("android.text")}") }
            generateSequence { shadowOf(app).nextStartedActivity }.forEach { started ->
                println("  started: ${started.component?.className ?: started.action}")
                // the SDK's own activities run (the tap's hand-off starts the app's launcher from there)
                if (started.component?.className == ObsalioActivityPush::class.java.name) Robolectric.buildActivity(ObsalioActivityPush::class.java, started).create()
            }
        }
        waitFor(2) { null }
        server.allEvents().forEach { println("server event: $it") }
    }

    companion object {
        lateinit var server: PushApiServer

        /** Before the app starts, so that its Obsalio.init reads the stand-in's URL. */
        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = PushApiServer()
            System.setProperty("obsalio.baseUrl", server.baseUrl)
        }
    }
}
