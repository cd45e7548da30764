package com.obsalio

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.FrameLayout
import com.pellanex.MainActivity
import com.symerex.waitFor
import com.obsalio.callbacks.NMPushActionCallbacks
import com.obsalio.stubs.FcmStandIn
import com.obsalio.stubs.PushApiServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Pushes delivered to the SDK's messaging service after the app's start, and what the user does with them. */
@RunWith(RobolectricTestRunner::class)
class PushHandlingTest {
    private val app = RuntimeEnvironment.getApplication()
    private val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
    /**
     * Waits once for the SDK's session id; push reads it first, so the SDK has started before any
     * message is delivered.
     */
    private val session by lazy { waitFor { NMSDKModule.stateManager.identifiers.sessionId } }

    /**
     * Builds the _nm JSON with string templates. pushInstanceId is the id followed by 1, so push
     * 101 gets instance 1011. style and action are inserted raw and must be valid JSON. extra is
     * pasted just before the closing brace, so it must start with a comma.
     */
    private fun push(id: Int, type: Int, style: String = "{\"pushStyle\":0,\"contentTitle\":\"Passolig\",\"contentText\":\"Match day\"}",
                     action: String = "{\"at\":0}", extra: String = "") {
        session
        val json = "{\"pushId\":\"$id\",\"pushInstanceId\":\"${id}1\",\"pushType\":$type,\"isDeliveryRequested\":true," +
            "\"pushAction\":$action,\"pushStyle\":$style$extra}"
        FcmStandIn.deliver(app, "pellanex", mapOf("_nm" to json))
    }

    private fun file(name: String) = "${server.baseUrl}files/$name"

    /**
     * Waits until a notification with that id is posted; these tests use the push id as the
     * notification id.
     */
    private fun notification(id: Int): Notification = waitFor { notifications.getNotification(id) }

    /**
     * Joins the events of that name under the current session with those under the id "", so a
     * match counts whichever list it lands in.
     */
    private fun events(name: String) = server.events(session).filter { it.get("name").asString == name } +
        server.events("").filter { it.get("name").asString == name }

    /**
     * Creates the activity an intent names, with that intent, standing in for the system launching
     * it after a tap.
     */
    private fun runActivityOf(intent: Intent) {
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<android.app.Activity>, intent).create()
    }

    @Test
    fun plainNotificationShowsAndItsTapOpensTheAppAndSendsTheOpenEvent() {
        push(101, 1)
        val notification = notification(101)
        assertEquals("Match day", notification.extras.getString(Notification.EXTRA_TEXT))
        waitFor { events("pushReceive").firstOrNull() }
        // Running the content intent's saved intent stands for the user tapping the notification.
        runActivityOf(shadowOf(notification.contentIntent).savedIntent)
        waitFor { events("pushOpen").firstOrNull { it.getAsJsonObject("attributes").get("pushId").asString == "101" } }
        // The tap first opens ObsalioActivityPush, and creating that activity in turn starts
        // MainActivity.
        val opened = waitFor { shadowOf(app).nextStartedActivity }
        assertEquals(ObsalioActivityPush::class.java.name, opened.component!!.className)
        runActivityOf(opened)
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun dismissingSendsTheDismissEvent() {
        push(102, 1)
        // Broadcasting the delete intent stands for the user swiping the notification away.
        app.sendBroadcast(shadowOf(notification(102).deleteIntent).savedIntent)
        waitFor { events("pushDismiss").firstOrNull { it.getAsJsonObject("attributes").get("pushId").asString == "102" } }
    }

    @Test
    fun actionButtonRunsItsDeepLink() {
        // One interactive action with id 7 and a deep-link uri becomes the notification's single
        // action button.
        push(103, 2, extra = ",\"interactiveActions\":[{\"id\":\"7\",\"actionTitle\":\"Cards\",\"action\":{\"at\":1,\"uri\":\"pellanex://cards\"}}]")
        val button = notification(103).actions.single()
        assertEquals("Cards", button.title)
        runActivityOf(shadowOf(button.actionIntent).savedIntent)
        val deepLink = waitFor { shadowOf(app).nextStartedActivity }
        assertEquals(Intent.ACTION_VIEW, deepLink.action)
        assertEquals("pellanex://cards", deepLink.dataString)
        // pushOpen events without an actionId give null through ?. and are skipped rather than
        // failing the lookup.
        waitFor { events("pushOpen").firstOrNull { it.getAsJsonObject("attributes").get("actionId")?.asString == "7" } }
    }

    @Test
    fun bigPicturePushShowsItsImage() {
        push(104, 1, "{\"pushStyle\":1,\"contentText\":\"Goal\",\"bigPicturePath\":\"${file("red.png")}\"}")
        // Waits for a notification 104 that carries EXTRA_PICTURE, not merely any post with that
        // id, since the picture is fetched from a file on the server.
        val notification = waitFor { notifications.getNotification(104)?.takeIf { it.extras.containsKey(Notification.EXTRA_PICTURE) } }
        assertEquals("Goal", notification.extras.getString(Notification.EXTRA_TEXT))
    }

    @Test
    fun largeIconPushShowsItsIcon() {
        push(110, 1, "{\"pushStyle\":0,\"contentText\":\"Goal\",\"largeIconPath\":\"${file("red.png")}\"}")
        assertNotNull(notification(110).getLargeIcon())
    }

    @Test
    fun productDiscoveryPushWithShortHexColoursStillShows() {
        // Colours are given in the three-digit #FFF form; the test only requires the big content
        // view to appear.
        push(111, 1, "{\"pushStyle\":4,\"contentText\":\"Kits\",\"accentColor\":\"#FFF\",\"carouselObjects\":[{\"id\":\"red\"," +
            "\"picturePath\":\"${file("red.png")}\",\"buttonBackgroundColor\":\"#FFF\",\"action\":{\"at\":3}}]}")
        waitFor { notifications.getNotification(111)?.bigContentView }
    }

    @Test
    fun carouselShowsItsImagesItsArrowTheNextItemAndItsItemTapCallsTheHost() {
        val selected = ArrayList<String?>()
        // The replaced host callbacks record which carousel item the SDK reports as selected; the
        // other callbacks do nothing.
        Obsalio.nmPushActionCallbacks = object : NMPushActionCallbacks {
            override fun onPushRegister(context: Context, senderId: String?, token: String?) {}
            override fun onPushOpen(context: Context, bundle: Bundle, pushObject: ObsalioPushObject?) {}
            override fun onPushButtonClicked(context: Context, bundle: Bundle, pushObject: ObsalioPushObject?) {}
            override fun onCarouselObjectSelected(context: Context, bundle: Bundle, pushObject: ObsalioPushObject?, index: Int, carouselObject: ObsalioCarouselObject) {
                selected.add(carouselObject.id)
            }
        }
        val items = listOf("red", "green", "blue").joinToString(",") {
            "{\"id\":\"$it\",\"contextTitle\":\"$it\",\"picturePath\":\"${file("$it.png")}\",\"action\":{\"at\":3}}"
        }
        push(105, 1, "{\"pushStyle\":3,\"contentText\":\"Kits\",\"carouselObjects\":[$items]}")
        // Inflates the big content view into a throwaway FrameLayout and waits until it shows the
        // given title with its image loaded, since each item's picture comes from the server.
        fun shown(title: String) = waitFor {
            notifications.getNotification(105)?.bigContentView?.apply(app, FrameLayout(app))?.takeIf {
                it.findViewById<android.widget.TextView>(R.id.tvTitleCurrent).text == title &&
                    it.findViewById<android.widget.ImageView>(R.id.ivImageCurrent).drawable != null
            }
        }
        // Tapping the next arrow on red's view should bring green into the current slot; tapping
        // green's image should then call onCarouselObjectSelected with green alone.
        shown("red").findViewById<View>(R.id.ivNext).performClick()
        shown("green").findViewById<View>(R.id.ivImageCurrent).performClick()
        waitFor { selected.takeIf { it == listOf("green") } }
    }

    @Test
    fun popupPushShowsItsWebPopup() {
        val url = file("popup.html")
        // This push's action carries a url and popupOnHome, and the popup activity is expected to
        // start with no tap.
        push(106, 3, action = "{\"at\":2,\"url\":\"$url\",\"popupOnHome\":true}")
        val started = waitFor { shadowOf(app).nextStartedActivity }
        assertEquals(ObsalioWebViewPopupActivity::class.java.name, started.component!!.className)
        // Creating the activity from the started intent runs the popup, whose web view must load
        // the pushed url.
        val popup = Robolectric.buildActivity(ObsalioWebViewPopupActivity::class.java, started).create().get()
        assertEquals(url, shadowOf(popup.webView).lastLoadedUrl)
        waitFor { events("popupShown").firstOrNull { it.getAsJsonObject("attributes").get("pushId").asString == "106" } }
    }

    @Test
    fun silentPushShowsNothingButSendsItsReceiveEvent() {
        push(107, 6)
        waitFor { events("pushReceive").firstOrNull { it.getAsJsonObject("attributes").get("pushId").asString == "107" } }
        // Idling lets any notification work queued on the main looper run before checking that
        // nothing was posted for 107.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(notifications.getNotification(107))
    }

    @Test
    fun showOncePushIsDroppedOnlyWhenItRepeatsTheLastShownOne() {
        fun received(id: String) = events("pushReceive").count { it.getAsJsonObject("attributes").get("pushId").asString == id }
        // Traced through the expected counts: the first 108 is received and the second repeats it
        // and is dropped. 109 is received, and the last 108 no longer repeats the last one (109),
        // so it is received too. That gives 108 a count of 2 and 109 a count of 1.
        listOf(108, 108, 109, 108).forEach { push(it, 6, extra = ",\"isShowOnce\":true") }
        waitFor { received("108").takeIf { it == 2 } }
        waitFor { received("109").takeIf { it == 1 } }
        // The pause gives a third 108 time to show up, so the count of 2 is final.
        Thread.sleep(300)
        assertEquals(2, received("108"))
    }

    @Test
    fun permissionScreenAsksOnceThenOpensTheSettings() {
        val deviceId = NMSDKModule.stateManager.identifiers.deviceId!!
        val screen = Robolectric.buildActivity(ObsalioActivityPushNotificationPermission::class.java).create().get()
        // The first opening asks for POST_NOTIFICATIONS straight away.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(screen).lastRequestedPermission.requestedPermissions.single())
        // Granting the permission finishes the screen and is expected to reach the server, which
        // records pushEnabled by device id.
        screen.onRequestPermissionsResult(1, arrayOf(Manifest.permission.POST_NOTIFICATIONS), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertTrue(screen.isFinishing)
        // Reads session so the SDK has started before the test waits on the server.
        session
        assertEquals(true, waitFor { server.pushEnabled[deviceId] })
        val again = Robolectric.buildActivity(ObsalioActivityPushNotificationPermission::class.java).create().get()
        // A second opening goes to the app's notification settings instead of asking again.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(again).nextStartedActivity.action)
    }

    /**
     * One server serves every test in the class, started before the first test and stopped after
     * the last.
     */
    companion object {
        lateinit var server: PushApiServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = PushApiServer.forTheApp()
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()
    }
}
