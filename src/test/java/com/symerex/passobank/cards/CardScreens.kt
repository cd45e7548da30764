/*
 * Shared harness for the card-screen tests. An instance builds SymerexBackend, PassoBankBackend
 * and CardFeaturesBackend on one server and points the SDK's system properties at them. It closes
 * the backend through AutoCloseable. start launches the SDK from a host activity, and nextScreen
 * builds the container activity the SDK started. find, tap and shows locate visible text in view
 * trees, and waitFor polls with a message listing the received calls and shown dialog classes.
 */
package com.symerex.passobank.cards

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.symerex.common.CommonManager
import com.symerex.passobank.Feature.Core.Enums.ActionType
import com.symerex.passobank.PassoBank
import com.symerex.passobank.Network.Client.ApiClient
import com.symerex.passobank.UI.PassoContainerActivity
import com.symerex.passobank.stubs.CardFeaturesBackend
import com.symerex.passobank.stubs.PassoBankBackend
import com.symerex.stubs.SymerexBackend
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The card SDK started by a host against the stand-ins, and what its screens show. */
class CardScreens : AutoCloseable {
    val backend = SymerexBackend()
    val passo = PassoBankBackend(backend)
    /**
     * Holds per-card JSON keyed by full card number, which tests read and edit directly.
     */
    val features = CardFeaturesBackend(passo)

    init {
        System.setProperty("symerex.configurationUrl", backend.configurationUrl)
        System.setProperty(ApiClient.BASE_URL_SETTING, passo.baseUrl)
        System.setProperty("symerex.clientId", "pellanex-android")
        System.setProperty("symerex.clientSecret", "pellanex-android-secret")
        // a networking left by an earlier test holds another server's configuration
        CommonManager.networking = null
    }

    override fun close() = backend.close()

    /** The host's start call; returns the SDK screen it opens. */
    fun start(action: ActionType, token: String = "user-token-1001"): Activity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        PassoBank.getInstance().start(PassoBank.PassoContext().apply { context = host; actionType = action; this.token = token })
        return nextScreen()
    }

    /** The next container screen the SDK starts. */
    fun nextScreen(): Activity {
        // nextStartedActivity consumes the intent it returns. Any launched intent that is not a
        // container is popped and dropped, and polling continues until a container intent comes.
        val intent: Intent = waitFor { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.takeIf { it.component?.className == PassoContainerActivity::class.java.name } }
        return Robolectric.buildActivity(PassoContainerActivity::class.java, intent).setup().get()
    }

    fun <T> waitFor(get: () -> T?): T =
        com.symerex.waitFor({ "calls ${backend.received}; dialogs ${ShadowDialog.getShownDialogs().map { it.javaClass.simpleName }}" }, get)

    /** Waits until the screen shows [text], then taps the nearest clickable view around it. */
    fun tap(activity: Activity, text: String) = tap(activity.window.decorView, text)

    /**
     * Walks up from the matched text to the first ancestor with a click listener. The !! throws if
     * the walk reaches the root without one. Idling afterwards runs the click's posted work.
     */
    fun tap(root: View, text: String) {
        var view: View? = waitFor { find(root, text) }
        while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
        view!!.performClick()
        idle()
    }

    fun shows(activity: Activity, text: String) = shows(activity.window.decorView, text)

    /**
     * Returns the whole text of the first match, so "Passolig Kredi" yields "Passolig Kredi
     * Kartı".
     */
    fun shows(root: View, text: String) = waitFor { find(root, text) }.text.toString()

    /**
     * get returns true on its first call, so waitFor runs exactly one main-looper idle.
     */
    fun idle() = waitFor { shadowOf(Looper.getMainLooper()).idle(); true }

    companion object {
        /**
         * Depth-first, first match wins. The match is on a substring, and isShown requires the
         * view and all its ancestors to be visible.
         */
        fun find(view: View, text: String): TextView? = when {
            view is TextView && view.isShown && view.text.toString().contains(text) -> view
            view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it), text) }.firstOrNull()
            else -> null
        }
    }
}
