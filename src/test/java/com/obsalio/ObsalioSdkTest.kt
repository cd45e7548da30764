/*
 * Drives the push SDK, as the app's own startup starts it, against a local push API server and
 * checks what reaches that server. It covers the registered token, events in send order, and
 * requests kept in the obsalio.db requests table through a 5xx outage and sent after Obsalio.init
 * runs again. It also covers requests held while the network is lost. Most tests first wait for a
 * session id, so the SDK's start has finished before they act. The server is shared by every test
 * in the class and read through its tokens map and per-session event lists; the push checker and
 * provider tests do not touch it.
 */
package com.obsalio

import android.app.Application
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.net.ConnectivityManager
import android.os.BatteryManager
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import com.obsalio.stubs.PushApiServer
import com.symerex.passobank.Feature.Core.Utils.AnalyticsLogHelper
import com.symerex.waitFor
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** The push SDK as the app starts it (MainApplication.onCreate calls Obsalio.init) against the push API stand-in. */
@RunWith(RobolectricTestRunner::class)
class ObsalioSdkTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Polls until the SDK's state manager holds a session id and returns it.
     */
    private fun sessionId() = waitFor { NMSDKModule.stateManager.identifiers.sessionId }

    /**
     * Names of the events the server received for one session, in arrival order.
     */
    private fun eventNames(sessionId: String) = server.events(sessionId).map { it.get("name").asString }

    @Test
    fun startRegistersThePushToken() {
        val token = FirebaseMessaging.getInstance().token.result
        val deviceId = NMSDKModule.stateManager.identifiers.deviceId!!
        sessionId()
        // The server keys registered tokens by device id, and waitFor covers the time the
        // registration call takes.
        assertEquals(token, waitFor { server.tokens[deviceId] })
        assertEquals(token, NMSDKModule.stateManager.pushToken)
    }

    @Test
    fun eventsAndTheLowBatteryEventReachTheServerInOrder() {
        val session = sessionId()
        AnalyticsLogHelper.logScreenName("Kartlarım")
        // The sticky battery broadcast sets level 12 of scale 80, which the SDK is expected to
        // report as 12 / 80 × 100 = 15.0 in its batteryLevel event.
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 12).putExtra(BatteryManager.EXTRA_SCALE, 80))
        app.sendBroadcast(Intent(Intent.ACTION_BATTERY_LOW))
        // Idling the main looper delivers both broadcasts before the next event is sent, which
        // keeps batteryLevel second in the expected order.
        shadowOf(Looper.getMainLooper()).idle()
        Obsalio.sendEvent(ObsalioEvent("CardStorageEvent"))
        waitFor { eventNames(session).takeIf { it.size == 3 } }
        assertEquals(listOf("ViewContentEvent", "batteryLevel", "CardStorageEvent"), eventNames(session))
        assertEquals("Kartlarım", server.events(session)[0].getAsJsonObject("attributes").get("screenName").asString)
        assertEquals(15.0, server.events(session)[1].getAsJsonObject("attributes").get("level").asDouble, 0.0)
    }

    @Test
    fun requestsRefusedBy5xxAreStoredAndSentAfterARestart() {
        sessionId()
        // While failing is set the server refuses requests with a 5xx, so the event is expected to
        // land in the local requests table.
        server.failing = true
        Obsalio.sendEvent(ObsalioEvent("MobileVisaSuccessEvent"))
        waitFor { storedRequests().takeIf { it > 0 } }
        // The pause gives a send that would still go out time to reach the server, so the
        // assertFalse below checks something.
        Thread.sleep(300)
        assertFalse(server.allEvents().any { it.get("name").asString == "MobileVisaSuccessEvent" })
        server.failing = false
        // Calling init again stands for an app restart: the stored request must then be sent and
        // its row removed.
        Obsalio.init(app)
        waitFor { server.allEvents().firstOrNull { it.get("name").asString == "MobileVisaSuccessEvent" } }
        waitFor { storedRequests().takeIf { it == 0 } }
    }

    @Test
    fun requestsMadeWhileTheNetworkIsDownAreSentWhenItComesBackInTheOrderTheyWereQueued() {
        val session = sessionId()
        val connectivity = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // Waits for the SDK to register its network callback with the shadow ConnectivityManager,
        // which the test then drives by hand.
        val callback = waitFor { connectivity.networkCallbacks.firstOrNull() }
        val network = (app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetwork!!
        callback.onLost(network)
        Thread.sleep(200)
        listOf("MobileParaTransferEvent", "B2", "C3").forEach { Obsalio.sendEvent(ObsalioEvent(it)) }
        // Waits long enough that an event sent despite the lost network would already show on the
        // server.
        Thread.sleep(500)
        assertFalse("MobileParaTransferEvent" in eventNames(session))
        callback.onAvailable(network)
        // All three must arrive, in the order they were queued.
        assertEquals(listOf("MobileParaTransferEvent", "B2", "C3"), waitFor { eventNames(session).takeIf { it.size == 3 } })
    }

    @Test
    fun pushCheckerTellsAnSdkMessageFromAnother() {
        assertTrue(NMPushChecker.containsObsalioPush(RemoteMessage("pellanex", mapOf("_nm" to "{}"))))
        assertFalse(NMPushChecker.containsObsalioPush(RemoteMessage("other", mapOf("title" to "hi"))))
        // A message nested deeper than the search goes is not taken for the SDK's
        var deep: Map<String, Any> = mapOf("x" to 1)
        repeat(7) { deep = mapOf("level" to deep) }
        assertFalse(NMPushChecker.containsObsalioPush(deep))
        // A _nm key two maps down, under message and then data, counts as an SDK message.
        assertTrue(NMPushChecker.containsObsalioPush(mapOf("message" to mapOf("data" to mapOf("_nm" to "{}")))))
    }

    @Test
    fun providerVersionCheckPassesWithTheShippedVersions() {
        // The app's startup is expected to have picked the FCM provider and logged its version
        // check with no incompatibility warning.
        assertEquals("FCM", Obsalio.nmProviderComponent?.provider)
        assertTrue(ShadowLog.getLogsForTag("Obsalio").any { it.msg == "Detected nmfcm SDK version: 4.9.2" })
        assertFalse(ShadowLog.getLogsForTag("Obsalio").any { it.msg.contains("Incompatible") })
    }

    /**
     * Counts rows of the SDK's requests table by opening obsalio.db read-only; use closes both the
     * cursor and the database.
     */
    private fun storedRequests(): Int = SQLiteDatabase.openDatabase(app.getDatabasePath("obsalio.db").path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
        db.rawQuery("select count(*) from requests", null).use { it.moveToFirst(); it.getInt(0) }
    }

    /**
     * One push API server serves every test in the class: it starts before the first test and
     * stops after the last.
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
