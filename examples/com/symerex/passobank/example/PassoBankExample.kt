/*
 * The card SDK's start command: plays a host app and its user under Robolectric against the stand-ins.
 * The host signs its user in (the shared networking, the user's token, the national id, the last logins),
 * sets PassoBank's delegate and calls PassoBank.getInstance().start(PassoContext) with the action type and
 * token given first in -Dexample.args (e.g. "CardList user-token-1001"), then runs the commands that follow
 * (_ for a space): "tap:TEXT" taps what shows TEXT as printed in the open dialog or on the screen;
 * "type:LABEL=TEXT" types TEXT into the input shown as LABEL (its hint) or the first one after the text LABEL
 * (TEXT "SMS": the code the application stand-in last sent); "web:NAME=TEXT" submits the web page's form with
 * that field; "photo" answers the gallery the SDK opened with a photo; "lastlogin" shows the SDK's last-login
 * dialog; "start:ACTION" opens the SDK again; "back"; "exit" calls PassoBank.exit(); "expire" ends the
 * stand-in's bearer tokens. After each step it prints what the screen shows, any dialog, the delegate's and
 * StartListener's calls and the intents started for other apps; at the end, the analytics events the push stand-in received.
 */
package com.symerex.passobank.example

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputLayout
import com.mirovia.stubs.Browser
import com.symerex.common.CommonManager
import com.symerex.passobank.Feature.Core.Enums.ActionType
import com.symerex.passobank.Feature.Core.Enums.SDKResultParameter
import com.symerex.passobank.Feature.Core.Utils.NavigationManager
import com.symerex.passobank.Feature.Document.api.DocumentApi
import com.symerex.passobank.Network.Client.ApiClient
import com.symerex.passobank.Network.Client.Enums.ErrorAction
import com.symerex.passobank.Network.Client.Interfaces.PassoBankDelegate
import com.symerex.passobank.Network.Utils.SharedPrefHelper
import com.symerex.passobank.PassoBank
import com.symerex.passobank.UI.LastFailedLoginDialog
import com.symerex.passobank.UI.PassoContainerActivity
import com.symerex.passobank.stubs.CardFeaturesBackend
import com.symerex.passobank.stubs.CardPaymentsBackend
import com.symerex.passobank.stubs.CreditBackend
import com.symerex.passobank.stubs.DocumentBackend
import com.symerex.passobank.stubs.EPinBackend
import com.symerex.passobank.stubs.PassoBankBackend
import com.symerex.passobank.stubs.PhotoBackend
import com.symerex.passobank.stubs.QrBackend
import com.symerex.stubs.ApplicationFlows
import com.symerex.stubs.AsqBackend
import com.symerex.stubs.ShadowLocationServices
import com.symerex.stubs.SymerexBackend
import org.junit.BeforeClass
import org.junit.Test
import com.obsalio.stubs.PushApiServer
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h3000dp", shadows = [ShadowLocationServices::class]) // a tall screen, so that every row of a list is laid out and printed
class PassoBankExample {
    private val screens = ArrayList<ActivityController<PassoContainerActivity>>()
    private var printedDialog = ""

    /** The host's screen that opens the SDK; the SDK tells it when its container opens or its error dialog closes. */
    class Host : Activity(), NavigationManager.StartListener {
        override fun onActivityStarted() = println("  host: onActivityStarted()")
    }

    @Test
    fun run() {
        val args = System.getProperty("example.args", "CardList user-token-1001").split(' ').filter { it.isNotBlank() }
        val backend = SymerexBackend()
        var payments: CardPaymentsBackend? = null
        try {
            val passo = PassoBankBackend(backend)
            val asq = AsqBackend(backend)
            val flows = ApplicationFlows().apply { register(backend) }
            PhotoBackend(passo, flows)
            QrBackend(passo)
            val documents = DocumentBackend(passo)
            System.setProperty(DocumentApi.TOKEN_URL_SETTING, documents.tokenUrl)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            payments = CardPaymentsBackend(passo).apply { passoFeatures = CardFeaturesBackend(passo).cards }
            CreditBackend(passo).register()
            EPinBackend(passo)
            System.setProperty("symerex.configurationUrl", backend.configurationUrl)
            System.setProperty(ApiClient.BASE_URL_SETTING, passo.baseUrl)
            System.setProperty("symerex.clientId", System.getProperty("symerex.clientId", "pellanex-android"))
            System.setProperty("symerex.clientSecret", System.getProperty("symerex.clientSecret", "pellanex-android-secret"))
            val host = Robolectric.buildActivity(Host::class.java).setup().get()
            // the host's sign-in before it opens the SDK: the shared networking ready, the user's token for the
            // keyed calls, the national id the security gate checks and the last logins its login answered
            var ready = false
            CommonManager.init(host) { error -> error?.let { println("  sign-in: ${it.message}") }; ready = true }
            while (!ready) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10)).also { Thread.sleep(10) }
            SharedPrefHelper.init(host)
            backend.tokens[args.getOrNull(1)]?.let { customer ->
                CommonManager.networking?.accessToken = args[1]
                SharedPrefHelper.getInstance().putString("bearerToken", args[1])
                val user = asq.users[customer]
                PassoBank.userNationalId = user?.get("nationalId")?.asString
                mapOf("LAST_SUCCESSFUL_LOGIN" to "lastSuccessfulLogin", "LAST_FAILED_LOGIN" to "lastFailedLogin").forEach { (key, field) ->
                    user?.get(field)?.asString?.let { SharedPrefHelper.getInstance().putString(key, it) }
                }
            }
            PassoBank.getInstance().delegate = object : PassoBankDelegate {
                override fun onAuthenticationFailure(authFailure: ErrorAction) = println("  delegate: onAuthenticationFailure($authFailure)")
                override fun passoBankDidFinish(actionType: ActionType, params: HashMap<SDKResultParameter, String>) =
                    println("  delegate: passoBankDidFinish($actionType, $params)")
            }
            fun start(action: String) = PassoBank.getInstance().start(PassoBank.PassoContext().apply {
                context = host
                actionType = ActionType.valueOf(action)
                token = args.getOrNull(1)
            })
            println("> start ${args[0]} ${args.getOrElse(1) { "" }}")
            start(args[0])
            settle()
            for (command in args.drop(2)) {
                println("> $command")
                val top = screens.lastOrNull { !it.get().isFinishing }?.get()
                val roots = listOfNotNull(topDialog()?.window?.decorView, top?.window?.decorView)
                val (label, text) = command.substringAfter(':').replace('_', ' ').split('=', limit = 2).let { it[0] to it.getOrElse(1) { "" } }
                when {
                    command.startsWith("tap:") -> roots.firstNotNullOfOrNull { find(it, label) }?.let { tap(it) } ?: println("  nothing shows \"$label\"")
                    command.startsWith("type:") -> roots.firstNotNullOfOrNull { input(it, label) }
                        ?.setText(if (text == "SMS") flows.applications.values.lastOrNull()?.smsCode else text) ?: println("  no input \"$label\"")
                    command.startsWith("web:") -> top?.window?.decorView?.let { views(it, all = true).firstNotNullOfOrNull { v -> v as? WebView } }?.let { Browser.submit(it, mapOf(label to text)) }
                    command.startsWith("start:") -> start(label)
                    command == "photo" -> top?.let { screen -> // the gallery the SDK opened answers with a photo
                        val photo = File(screen.cacheDir, "gallery.jpg").apply { outputStream().use { Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }.compress(Bitmap.CompressFormat.JPEG, 90, it) } }
                        shadowOf(screen).nextStartedActivityForResult?.let { shadowOf(screen).receiveResult(it.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo))) }
                    }
                    command == "lastlogin" -> LastFailedLoginDialog(host).show()
                    command == "back" -> top?.onBackPressed()
                    command == "exit" -> PassoBank.getInstance().exit()
                    command == "expire" -> passo.expireTokens()
                }
                settle()
            }
        } finally {
            push.allEvents().forEach { println("push event: ${it["name"]?.asString ?: it["path"].asString} ${it["attributes"] ?: ""}") }
            payments?.close()
            backend.close()
        }
    }

    companion object {
        lateinit var push: PushApiServer

        /** The push SDK's stand-in (the SDK's analytics events go there), before the app's Obsalio.init reads its URL. */
        @BeforeClass
        @JvmStatic
        fun startPush() {
            push = PushApiServer.forTheApp()
        }
    }

    /** Runs the main looper until the calls are answered, opening each container the SDK starts. */
    private fun settle() {
        val end = System.currentTimeMillis() + 3_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10))
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.let { intent ->
                if (intent.component?.className != PassoContainerActivity::class.java.name) println("  started: ${describe(intent)}")
                else try {
                    screens += Robolectric.buildActivity(PassoContainerActivity::class.java, intent).setup()
                } catch (e: Exception) {
                    println("  screen ${RuntimeEnvironment.getApplication().resources.getResourceEntryName(intent.getIntExtra("StartDestination", 0))} cannot open: ${generateSequence(e as Throwable) { it.cause }.last()}")
                }
            }
            Thread.sleep(10)
        }
        screens.filter { it.get().isFinishing && !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        screens.forEach { finishScrolls(it.get().window.decorView) }
        shadowOf(Looper.getMainLooper()).idle()
        screens.lastOrNull { !it.get().isFinishing }?.get()?.let { screen ->
            println("  screen: \"${screen.toolbarTitle}\"")
            texts(screen.window.decorView).forEach { println("    $it") }
        } ?: println("  no SDK screen open")
        val dialog = topDialog()?.let { texts(it.window!!.decorView).joinToString(" | ") }.orEmpty()
        if (dialog != printedDialog && dialog.isNotEmpty()) println("  dialog: $dialog")
        printedDialog = dialog
    }

    /** Nothing draws under Robolectric: ends the scrolls that drawing would have run (a pager turning its page). */
    private fun finishScrolls(view: View) = views(view, all = true).forEach { repeat(2) { _ -> it.computeScroll() } }

    private fun topDialog(): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }

    private fun describe(intent: Intent): String = listOfNotNull(intent.action, intent.type).joinToString(" ") +
        (intent.extras?.let { e -> " " + e.keySet().associateWith { k -> e.get(k).let { v -> if (v is Intent) describe(v) else v } } } ?: "")

    /** The views shown under [view] (not hidden, not off screen on another page), or [all] of them. */
    private fun views(view: View, all: Boolean = false): List<View> =
        if (!all && (view.visibility != View.VISIBLE || !view.getGlobalVisibleRect(android.graphics.Rect()) && view !is WebView)) emptyList() // a web view measures nothing here
        else listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it), all) } } ?: emptyList())

    /** What is printed for [view]: its text (or hint), an input as [hint: text], its message after it, a switch with no text as (on) or (off), a web view's HTML. */
    private fun shown(view: View): String? = when {
        view is WebView -> shadowOf(view).lastLoadDataWithBaseURL?.data
        view is EditText -> "[${listOfNotNull(view.hint, view.text).filter { it.isNotEmpty() }.joinToString(": ")}]" + message(view)
        view is CompoundButton && view.text.isEmpty() -> if (view.isChecked) "(on)" else "(off)"
        else -> (view as? TextView)?.let { it.text.ifEmpty { it.hint ?: "" }.toString() }?.takeIf { it.isNotBlank() }
    }

    /** The message under an input (its box gives the text under it no height here), after a space. */
    private fun message(input: View) = generateSequence(input.parent) { it.parent }.filterIsInstance<TextInputLayout>().firstOrNull()
        ?.helperText?.takeIf { it.isNotEmpty() }?.let { " $it" }.orEmpty()

    private fun texts(root: View) = views(root).mapNotNull(::shown)

    /** Whether [view] shows [text] as printed, or is an input with that hint. */
    private fun shows(view: View, text: String) = shown(view) == text || (view as? EditText)?.hint?.toString() == text

    private fun find(root: View, text: String) = views(root).lastOrNull { shows(it, text) }

    /** Taps [view] through the row, tab or list item around it that takes the tap, or the switch beside it. */
    private fun tap(view: View) {
        val target = generateSequence(view) { it.parent as? View }
            .firstOrNull { it.hasOnClickListeners() || it is TabLayout.TabView || it.parent is AdapterView<*> }
            ?: (view.parent as? ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt).firstOrNull { it is CompoundButton } } ?: view
        (target.parent as? AdapterView<*>)?.let { it.performItemClick(target, it.getPositionForView(target), 0) } ?: target.performClick()
    }

    /** The input [label] shows, or the first one after it. */
    private fun input(root: View, label: String): EditText? {
        val all = views(root)
        val at = all.indexOfFirst { shows(it, label) }
        return if (at < 0) null else all.drop(at).firstNotNullOfOrNull { it as? EditText }
    }
}
