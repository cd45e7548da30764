package com.obsalio.example

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.BatteryManager
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.google.gson.JsonParser
import com.obsalio.NMSDKModule
import com.obsalio.Obsalio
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
import java.io.File

/**
 * The push SDK from the app's start (MainApplication.onCreate calls Obsalio.init) against the push API stand-in.
 * Commands (-Dexample.args, space separated): event(NAME) battery(PERCENT) push(ID,TEXT) silent(ID)
 * popup(ID,FILE) send(FILE) (the push object in stubs/data/obsalio/FILE, SERVER/ standing for the stand-in's URL)
 * tap(ID) button(ID,TITLE) carousel(ID,next|prev|item) dismiss(ID) fail(on|off) reconnect (the network drops and
 * comes back) events. The SDK's own screens (web popups, a tap's hand-off to the app) are brought up when it starts them.
 */
@RunWith(RobolectricTestRunner::class)
class PushExample {
    /**
     * The application Robolectric created for this test, shared by every helper below.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Shadow of the notification manager, so posted notifications can be read back by id or all at
     * once.
     */
    private val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /**
     * Calls value up to seconds × 50 times, idling the main looper before each call and sleeping
     * 20 ms after a null, so it gives up after at least the given seconds and returns null; with a
     * block that always returns null it is a pause that keeps draining the looper, e.g. waitFor(2)
     * { null } runs 100 idles.
     */
    private fun <T> waitFor(seconds: Int = 10, value: () -> T?): T? {
        repeat(seconds * 50) {
            shadowOf(Looper.getMainLooper()).idle()
            // The non-local return leaves waitFor with the first non-null value at once.
            value()?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    /**
     * Inflates the notification's expanded RemoteViews into a fresh FrameLayout and looks up the
     * view by its id name in the app's package; null when there is no notification or no big
     * content view.
     */
    private fun view(notification: Notification?, name: String) =
        notification?.bigContentView?.apply(app, FrameLayout(app))?.findViewById<View>(app.resources.getIdentifier(name, "id", app.packageName))

    /**
     * Delivers the push JSON under the "_nm" data key as a message from sender "pellanex"; the
     * commands pick type 1 for push, 6 for silent and 3 for popup, and text goes into
     * pushStyle.contentText as given.
     */
    private fun push(id: String, type: Int, action: String, text: String) = FcmStandIn.deliver(app, "pellanex", mapOf("_nm" to
        "{\"pushId\":\"$id\",\"pushType\":$type,\"isDeliveryRequested\":true,\"pushAction\":$action,\"pushStyle\":{\"contentText\":\"$text\"}}"))

    @Test
    fun run() {
        // Null after ten seconds if the SDK never creates a session.
        val session = waitFor { NMSDKModule.stateManager.identifiers.sessionId }
        println("session: $session, push token: ${waitFor { server.tokens[NMSDKModule.stateManager.identifiers.deviceId] }}")
        for (command in System.getProperty("example.args", "events").split(" ").filter { it.isNotBlank() }) {
            // "push(7,Hi)" gives name "push" and args ["7", "Hi"]; "events" gives args [""],
            // because the text after a missing "(" is empty and splitting it yields one empty
            // string.
            val name = command.substringBefore("(")
            val args = command.substringAfter("(", "").removeSuffix(")").split(",")
            // A name matching no branch does nothing, but its output is still printed.
            when (name) {
                "event" -> Obsalio.sendEvent(ObsalioEvent(args[0]))
                "battery" -> {
                    // Scale 100 makes the level the percentage; the sticky broadcast is what a
                    // later battery query reads.
                    app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, args[0].toInt()).putExtra(BatteryManager.EXTRA_SCALE, 100))
                    app.sendBroadcast(Intent(Intent.ACTION_BATTERY_LOW))
                }
                "push" -> push(args[0], 1, "{\"at\":0}", args.getOrElse(1) { "Hello" })
                "silent" -> push(args[0], 6, "{\"at\":0}", "")
                "popup" -> push(args[0], 3, "{\"at\":2,\"popupOnHome\":true,\"url\":\"${server.baseUrl}files/${args.getOrElse(1) { "popup.html" }}\"}", "")
                "tap" -> waitFor { notifications.getNotification(args[0].toInt()) }?.let {
                    // The content intent's saved intent names the activity a tap would open; it is
                    // only created, not resumed.
                    val intent = shadowOf(it.contentIntent).savedIntent
                    Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<android.app.Activity>, intent).create()
                }
                "dismiss" -> waitFor { notifications.getNotification(args[0].toInt()) }?.let { app.sendBroadcast(shadowOf(it.deleteIntent).savedIntent) }
                "fail" -> server.failing = args[0] == "on"
                "reconnect" -> (app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).let { cm ->
                    shadowOf(cm).networkCallbacks.forEach { it.onLost(cm.activeNetwork!!); it.onAvailable(cm.activeNetwork!!) }
                }
                "send" -> File("stubs/data/obsalio", args[0]).readText().replace("SERVER/", server.baseUrl).let { push ->
                    FcmStandIn.deliver(app, "pellanex", mapOf("_nm" to push))
                    // pushId must be a JSON number, since asInt reads it as the notification id to
                    // wait for, up to five seconds.
                    waitFor(5) { notifications.getNotification(JsonParser.parseString(push).asJsonObject["pushId"].asInt) }
                }
                "button" -> waitFor { notifications.getNotification(args[0].toInt()) }?.actions?.first { it.title == args[1] }?.let {
                    // first throws NoSuchElementException when no action has that title.
                    val intent = shadowOf(it.actionIntent).savedIntent
                    Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<android.app.Activity>, intent).create()
                }
                "carousel" -> waitFor { notifications.getNotification(args[0].toInt())?.takeIf { it.bigContentView != null } }?.let { shown ->
                    view(shown, mapOf("next" to "ivNext", "prev" to "ivPrev", "item" to "ivImageCurrent")[args[1]]!!)!!.performClick()
                    // Waits until the id maps to a different Notification object, meaning the
                    // carousel was reposted; takeIf turns false into null so polling goes on.
                    waitFor(5) { (notifications.getNotification(args[0].toInt()) !== shown).takeIf { it } }
                }
                "events" -> waitFor(2) { null }
            }
            // One more second so the command's work lands before anything is printed.
            waitFor(1) { null }
            println("> $command")
            notifications.allNotifications.forEach {
                // The bracketed title appears only for notifications whose expanded view has
                // tvTitleCurrent.
                println("  notification: ${it.extras.getCharSequence("android.text")}" + ((view(it, "tvTitleCurrent") as TextView?)?.let { " [${it.text}]" } ?: ""))
            }
            // Drains every intent started so far, since nextStartedActivity returns null once none
            // are left.
            generateSequence { shadowOf(app).nextStartedActivity }.forEach { started ->
                println("  started: ${started.component?.className ?: "${started.action} ${started.dataString}"}")
                // the SDK's own screens run: its web popups, and a tap's hand-off, which starts the app's launcher
                started.component?.className?.takeIf { it.startsWith("com.obsalio.") }
                    ?.let { Robolectric.buildActivity(Class.forName(it) as Class<android.app.Activity>, started).create() }
            }
        }
        // Lets the last commands' uploads reach the server before its events are listed.
        waitFor(2) { null }
        server.allEvents().forEach { println("server event: $it") }
    }

    companion object {
        /**
         * Reading it before startServer has run throws UninitializedPropertyAccessException.
         */
        lateinit var server: PushApiServer

        /** Before the app starts, so that its Obsalio.init reads the stand-in's URL. */
        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = PushApiServer.forTheApp()
        }
    }
}
