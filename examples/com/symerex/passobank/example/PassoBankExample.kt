/*
 * The card SDK's start command: plays a host app under Robolectric against the stand-in backend.
 * It sets PassoBank's delegate and calls PassoBank.getInstance().start(PassoContext) with the action
 * type and token given first in -Dexample.args (e.g. "CardList user-token-1001"), then runs the
 * commands that follow: "tap:TEXT" taps the view or dialog button showing TEXT (_ for a space), "back" presses back, "exit" calls
 * PassoBank.exit(), "expire" ends the stand-in's bearer tokens. After each step it prints what the
 * screen shows, any dialog, and the delegate's calls.
 */
package com.symerex.passobank.example

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.symerex.passobank.Feature.Core.Enums.ActionType
import com.symerex.passobank.Feature.Core.Enums.SDKResultParameter
import com.symerex.passobank.Network.Client.ApiClient
import com.symerex.passobank.Network.Client.Enums.ErrorAction
import com.symerex.passobank.Network.Client.Interfaces.PassoBankDelegate
import com.symerex.passobank.PassoBank
import com.symerex.passobank.UI.PassoContainerActivity
import com.symerex.passobank.stubs.CardFeaturesBackend
import com.symerex.passobank.stubs.CardPaymentsBackend
import com.symerex.passobank.stubs.EPinBackend
import com.symerex.passobank.stubs.PhotoBackend
import com.symerex.passobank.stubs.PassoBankBackend
import com.symerex.stubs.ApplicationFlows
import com.symerex.passobank.stubs.QrBackend
import com.symerex.passobank.stubs.DocumentBackend
import com.symerex.passobank.Feature.Document.api.DocumentApi
import android.Manifest
import com.symerex.common.CommonManager
import com.symerex.passobank.Network.Utils.SharedPrefHelper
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

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h3000dp", shadows = [ShadowLocationServices::class]) // a tall screen, so that every row of a list is laid out and printed
class PassoBankExample {
    private val screens = ArrayList<ActivityController<PassoContainerActivity>>()
    private var shownDialog: Dialog? = null

    @Test
    fun run() {
        val args = System.getProperty("example.args", "CardList user-token-1001").split(' ').filter { it.isNotBlank() }
        val backend = SymerexBackend()
        var payments: CardPaymentsBackend? = null
        try {
            val passo = PassoBankBackend(backend)
            val asq = AsqBackend(backend)
            PhotoBackend(passo, ApplicationFlows().apply { register(backend) })
            QrBackend(passo)
            val documents = DocumentBackend(passo)
            System.setProperty(DocumentApi.TOKEN_URL_SETTING, documents.tokenUrl)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            payments = CardPaymentsBackend(passo).apply { passoFeatures = CardFeaturesBackend(passo).cards }
            com.symerex.passobank.stubs.CreditBackend(passo).register()
            EPinBackend(passo)
            System.setProperty("symerex.configurationUrl", backend.configurationUrl)
            System.setProperty(ApiClient.BASE_URL_SETTING, passo.baseUrl)
            System.setProperty("symerex.clientId", System.getProperty("symerex.clientId", "pellanex-android"))
            System.setProperty("symerex.clientSecret", System.getProperty("symerex.clientSecret", "pellanex-android-secret"))
            val host = Robolectric.buildActivity(Activity::class.java).setup().get()
            PassoBank.getInstance().delegate = object : PassoBankDelegate {
                override fun onAuthenticationFailure(authFailure: ErrorAction) = println("  delegate: onAuthenticationFailure($authFailure)")
                override fun passoBankDidFinish(actionType: ActionType, params: HashMap<SDKResultParameter, String>) =
                    println("  delegate: passoBankDidFinish($actionType, $params)")
            }
            println("> start ${args[0]} ${args.getOrElse(1) { "" }}")
            PassoBank.getInstance().start(PassoBank.PassoContext().apply {
                context = host
                actionType = ActionType.valueOf(args[0])
                token = args.getOrNull(1)
            })
            settle()
            // the host's sign-in, as at its login: the user's token for the keyed calls and the national id (the
            // security gate before card actions asks for them)
            backend.tokens[args.getOrNull(1)]?.let { customer ->
                CommonManager.networking?.accessToken = args[1]
                SharedPrefHelper.getInstance().putString("bearerToken", args[1])
                PassoBank.userNationalId = asq.users[customer]?.get("nationalId")?.asString
            }
            for (command in args.drop(2)) {
                println("> $command")
                val top = screens.lastOrNull { !it.get().isFinishing }?.get()
                val text = command.removePrefix("tap:").replace('_', ' ')
                when {
                    command.startsWith("tap:") -> shownDialog?.takeIf { it.isShowing }?.let { tapDialog(it, text) }
                        ?: top?.window?.decorView?.let { find(it, text) }?.performClick()
                        ?: println("  nothing shows \"$text\"")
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
            push = PushApiServer()
            System.setProperty("obsalio.baseUrl", push.baseUrl)
        }
    }

    /** Runs the main looper until the calls are answered, opening each container the SDK starts. */
    private fun settle() {
        val end = System.currentTimeMillis() + 3_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10))
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.let { intent ->
                try {
                    screens += Robolectric.buildActivity(PassoContainerActivity::class.java, intent).setup()
                } catch (e: Exception) {
                    println("  screen ${RuntimeEnvironment.getApplication().resources.getResourceEntryName(intent.getIntExtra("StartDestination", 0))} cannot open: ${generateSequence(e as Throwable) { it.cause }.last()}")
                }
            }
            Thread.sleep(10)
        }
        screens.filter { it.get().isFinishing && !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        screens.lastOrNull { !it.get().isFinishing }?.get()?.let { screen ->
            println("  screen: \"${screen.toolbarTitle}\"")
            texts(screen.window.decorView).forEach { println("    $it") }
        } ?: println("  no SDK screen open")
        (ShadowDialog.getLatestDialog())?.takeIf { it.isShowing && it != shownDialog }?.let {
            shownDialog = it
            println("  dialog: ${texts(it.window!!.decorView).joinToString(" | ")}")
        }
    }

    private fun tapDialog(dialog: Dialog, text: String) {
        val alert = dialog as AlertDialog
        listOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE).map { alert.getButton(it) }
            .firstOrNull { it?.text?.toString() == text }?.performClick() ?: println("  the dialog has no \"$text\"")
    }

    private fun views(view: View): List<View> =
        if (view.visibility != View.VISIBLE) emptyList()
        else listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    private fun texts(root: View) = views(root).mapNotNull { ((it as? TextView)?.text ?: (it as? WebView)?.let { w -> shadowOf(w).lastLoadDataWithBaseURL?.data })?.toString()?.takeIf { t -> t.isNotBlank() } }

    /** The view showing [text], or the row around it that takes its taps. */
    private fun find(root: View, text: String) = views(root).lastOrNull { (it as? TextView)?.text?.toString() == text }
        ?.let { view -> generateSequence(view) { it.parent as? View }.firstOrNull { it.hasOnClickListeners() } ?: view }
}
