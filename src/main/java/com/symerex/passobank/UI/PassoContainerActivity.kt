/*
 * Hosts the SDK's navigation graph in one activity and reports the outcome to the host app when
 * the activity is destroyed. onCreate picks the start screen from the launch extras, copies every
 * extra into the graph as a default argument, and reads whether to notify on finish and which
 * action type to report. Fragments store results through setParameter in a map that onDestroy
 * hands to the delegate's passoBankDidFinish. The activity registers itself as exit delegate in
 * onCreate and as local delegate in onStart, and unregisters in onDestroy.
 */
package com.symerex.passobank.UI

import android.graphics.Rect
import android.os.Bundle
import android.view.ViewTreeObserver
import androidx.navigation.NavArgument
import androidx.navigation.NavController
import androidx.navigation.NavGraph
import androidx.navigation.Navigation
import com.symerex.passobank.Feature.Core.Base.BaseActivity
import com.symerex.passobank.Feature.Core.Base.BaseFragment
import com.symerex.passobank.Feature.Core.Enums.ActionType
import com.symerex.passobank.Feature.Core.Enums.SDKResultParameter
import com.symerex.passobank.Feature.Core.interfaces.PassobankExitDelegate
import com.symerex.passobank.Feature.Core.interfaces.SDKResultParameterListener
import com.symerex.passobank.Network.Client.Enums.ErrorAction
import com.symerex.passobank.Network.Client.Interfaces.PassoBankDelegate
import com.symerex.passobank.PassoBank
import com.symerex.passobank.R
import com.symerex.passobank.UI.core.extensions.toPx
import kotlinx.android.synthetic.main.activity_container.*
import java.util.ArrayDeque

class PassoContainerActivity : BaseActivity(), PassoBankDelegate, PassobankExitDelegate, SDKResultParameterListener {

    private lateinit var navController: NavController
    private lateinit var navGraph: NavGraph
    /**
     * Holds the results passed to the host delegate on destroy. A later setParameter call for the
     * same key replaces the earlier value.
     */
    private val sdkResultParameter = hashMapOf<SDKResultParameter, String>()
    private var actionType = ActionType.External
    /**
     * When false, onDestroy skips the finish callback and leaves the local delegate set. It is
     * cleared by the IS_INTERNAL_CALL extra or by finish(false).
     */
    private var triggerDidFinish = true

    companion object {
        private const val KEYBOARD_HEIGHT = 100
        var IS_KEYBOARD_VISIBLE = false
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_container
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PassoBank.getInstance().exitDelegateList.add(this)
        // Preset so that an activity closed before any result is stored still reports Success as
        // "False".
        sdkResultParameter[SDKResultParameter.Success] = "False"

        // Navigation
        navController = Navigation.findNavController(this, R.id.mNavHostFragment)
        navGraph = navController.navInflater.inflate(R.navigation.passo_navigation)

        var startDestination = R.id.cardListFragment

        intent.extras?.let { extras ->
            startDestination = extras.getSerializable("StartDestination") as Int
            for (key in extras.keySet()) {
                // Every extra, StartDestination and the internal-call flag included, becomes a
                // graph-wide default argument, so any destination can read it from its arguments.
                navGraph.addArgument(key, NavArgument.Builder().setDefaultValue(extras[key]).build())
            }
            triggerDidFinish = !extras.getBoolean("IS_INTERNAL_CALL", false)
            extras.getSerializable("PASSOBANK_ACTION_TYPE_BUNDLE_KEY")?.let {
                actionType = it as ActionType
            }
        }

        navGraph.startDestination = startDestination
        navController.graph = navGraph
    }

    /**
     * Forwards the failure to the host app's delegate first, then ends the SDK session.
     */
    override fun onAuthenticationFailure(authFailure: ErrorAction) {
        PassoBank.getInstance().delegate?.onAuthenticationFailure(authFailure)
        PassoBank.getInstance().exit()
    }

    override fun onBackPressed() {
        var handled = false

        supportFragmentManager.findFragmentById(R.id.mNavHostFragment)?.let { navFragment ->
            val currentVisibleFragments = navFragment.childFragmentManager.fragments
            // Asks fragments from the topmost down. The first one that returns true consumes the
            // press, and the rest are not asked.
            for (fragment in currentVisibleFragments.reversed()) {
                if ((fragment as BaseFragment).onInterruptBackPress()) {
                    handled = true
                    break
                }
            }
        }

        // Check if it is in success screen
        navController.currentDestination?.let {
            // Back is ignored entirely on the success screen, whether or not a fragment handled
            // it.
            if (it.id == R.id.processSuccessFragment) {
                return
            }
        }

        if (!handled) {
            super.onBackPressed()
        }
    }

    /**
     * Stores the flag that onDestroy reads, then closes. finish(false) therefore closes the
     * activity without notifying the host.
     */
    fun finish(triggerDidFinish: Boolean = true) {
        this.triggerDidFinish = triggerDidFinish
        closeSDKActivity()
    }

    override fun closeSDKActivity() {
        finish()
    }


    override fun onStart() {
        super.onStart()
        activityRoot.viewTreeObserver.addOnGlobalLayoutListener(keyboardVisibilityObserver)
        PassoBank.getInstance().passobankLocalDelegate = this
    }

    override fun onDestroy() {

        if (triggerDidFinish) {
            PassoBank.getInstance().delegate?.passoBankDidFinish(actionType, sdkResultParameter)
            PassoBank.getInstance().passobankLocalDelegate = null
        }

        activityRoot.viewTreeObserver.removeOnGlobalLayoutListener(keyboardVisibilityObserver)
        PassoBank.getInstance().exitDelegateList.remove(this)

        super.onDestroy()
    }

    override fun passoBankDidFinish(actionType: ActionType, params: HashMap<SDKResultParameter, String>) {}

    private val keyboardVisibilityObserver = ViewTreeObserver.OnGlobalLayoutListener {
        val rect = Rect()
        activityRoot.getWindowVisibleDisplayFrame(rect)
        // This is the height hidden below the visible frame. For example, a root of 1920 with a
        // visible frame of 0..1100 gives 820, and the keyboard counts as visible once that reaches
        // KEYBOARD_HEIGHT after toPx.
        val heightDiff: Int = activityRoot.rootView.height - (rect.bottom - rect.top)
        IS_KEYBOARD_VISIBLE = heightDiff >= KEYBOARD_HEIGHT.toPx(applicationContext)
    }

    /**
     * Reads NavController's private mBackStack and each entry's mArgs by reflection, and returns
     * true if any entry's StartDestination argument equals fragmentId. Any exception ends the
     * whole search with false, even if a later entry would have matched.
     */
    override fun hasOnBackStack(fragmentId: Int): Boolean {
        try {
            val backStackField = NavController::class.java.getDeclaredField("mBackStack")
            backStackField.isAccessible = true
            val backStack = backStackField[navController] as ArrayDeque<*>
            backStack.forEach { entry ->
                val entryArgs = entry!!.javaClass.getDeclaredField("mArgs")
                entryArgs.isAccessible = true    // private field
                val bundle = entryArgs[entry] as Bundle
                if (bundle.containsKey("StartDestination")) {
                    val startDestination = bundle.get("StartDestination") as Int
                    if (fragmentId == startDestination) {
                        return true
                    }
                }
            }
        } catch (e: Exception) {
            return false
        }
        return false
    }

    override fun setParameter(parameter: SDKResultParameter, value: String) {
        sdkResultParameter[parameter] = value
    }

}
