package com.symerex.passobank.Feature.Core.Base

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.symerex.passobank.Feature.Cards.CardTransaction.interfaces.StatementListListener
import com.symerex.passobank.Feature.Core.Model.StatementInfoResponse
import com.symerex.passobank.Feature.Core.interfaces.BaseActivityOperations
import com.symerex.passobank.Feature.Core.interfaces.PermissionListener
import com.symerex.passobank.R
import com.symerex.passobank.UI.core.extensions.hideKeyboard
import com.symerex.passobank.UI.core.extensions.setClickListener
import com.symerex.passobank.UI.interfaces.ActivityBridge
import java.util.Collections
import java.util.Locale
import java.util.logging.Level
import java.util.logging.Logger

/**
 * Base for screens that load a layout from getLayoutResource, force the Turkish locale, wire an
 * optional toolbar and forward statement lists to statementListListener.
 */
abstract class BaseActivity : AppCompatActivity(), BaseActivityOperations, ActivityBridge, StatementListListener {

    override fun onStatementListArrived(list: List<StatementInfoResponse>) {
        // Does nothing while statementListListener is null; the list is not kept for a listener
        // set later.
        statementListListener?.onStatementListArrived(list)
    }
    fun setToolbarBgDrawable(bgColor: Int) {
        if (findViewById<Toolbar>(R.id.mToolbar) != null) {
            this.findViewById<Toolbar>(R.id.mToolbar)?.background =
                ContextCompat.getDrawable(this, bgColor)
            // The status and navigation bars get the transparent colour and the window background
            // gets bgColor, so the toolbar drawable shows through the bars.
            changeStatusBarColor(R.color.transparent, bgColor)
        }
    }

    private var fragmentContainerView: FrameLayout? = null

    /**
     * Returns the layout resource ID for this activity.
     */
    protected abstract fun getLayoutResource(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before any findViewById below, or every lookup returns null.
        setContentView(getLayoutResource())

        // Cache fragmentContainerView if found
        fragmentContainerView = findViewById(R.id.fragmentContainer)

        // Initialize toolbar and UI
        initToolbar()
        changeStatusBarColor()
    }

    override fun attachBaseContext(base: Context) {
        // The locale has to be applied here, before super, because resources resolved later in
        // onCreate read this context's configuration.
        val context = updateBaseContextLocale(base)
        super.attachBaseContext(context)
    }

    /**
     * Updates the locale for the base context.
     */
    private fun updateBaseContextLocale(context: Context): Context {
        val locale = Locale.forLanguageTag("tr-TR")
        // Also changes the process-wide default, so formatting outside this activity uses tr-TR
        // too.
        Locale.setDefault(locale)

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            updateResourcesLocale(context, locale)
        } else {
            updateResourcesLocaleLegacy(context, locale)
        }
    }

    /**
     * Updates resources locale for Android 7+
     */
    @TargetApi(Build.VERSION_CODES.N)
    private fun updateResourcesLocale(context: Context, locale: Locale): Context {
        // The configuration is mutated in place before being copied into a new context, so the
        // shared resources also carry tr-TR.
        val configuration = context.resources.configuration
        configuration.setLocale(locale)
        return context.createConfigurationContext(configuration)
    }

    /**
     * Updates resources locale for Android 6 and below
     */
    @Suppress("DEPRECATION")
    private fun updateResourcesLocaleLegacy(context: Context, locale: Locale): Context {
        val resources = context.resources
        val configuration = resources.configuration
        configuration.locale = locale
        // Before API 24 the returned context is the same object; only its resources are changed.
        resources.updateConfiguration(configuration, resources.displayMetrics)
        return context
    }

    /**
     * Initializes the toolbar and sets up close/back button listeners.
     */
    private fun initToolbar() {
        if (findViewById<Toolbar>(R.id.mToolbar) != null) {
            setSupportActionBar(this.findViewById(R.id.mToolbar))
        }
        // Both buttons take the back path, so the keyboard is hidden before leaving.
        findViewById<ImageView>(R.id.iv_page_back)?.setClickListener { onBackPressed() }
        findViewById<ImageView>(R.id.iv_page_close)?.setClickListener { onBackPressed() }
    }

    /**
     * Changes the status bar and navigation bar color.
     * @param color The color resource ID.
     * @param background The background drawable resource ID.
     */
    fun changeStatusBarColor(color: Int = R.color.statusbar_color, background: Int = R.color.white) {
        window.apply {
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // The navigation bar deliberately uses the same colour as the status bar.
            statusBarColor = ResourcesCompat.getColor(resources, color, null)
            navigationBarColor = ResourcesCompat.getColor(resources, color, null)
            setBackgroundDrawableResource(background)
        }
    }

    override fun onResume() {
        super.onResume()
        Logger.getLogger("Activity").log(Level.INFO, javaClass.name)
    }

    /**
     * Sets or gets the title of the toolbar.
     */
    var toolbarTitle: String = ""
        get() = findViewById<TextView>(R.id.tv_app_title)?.text.toString()
        set(value) {
            findViewById<TextView>(R.id.tv_app_title)?.text = value
            field = value
        }

    /**
     * Sets or gets the visibility of the toolbar.
     */
    var toolbarVisibility: Int = View.VISIBLE
        get() = findViewById<Toolbar>(R.id.mToolbar)?.visibility ?: View.GONE
        set(value) {
            // The container's top margin follows the toolbar: 0 when GONE, toolbarHeight
            // otherwise; INVISIBLE keeps the margin. The cast assumes the container sits in a
            // CoordinatorLayout.
            if (fragmentContainerView != null) {
                if (value == View.GONE) {
                    (fragmentContainerView?.layoutParams as CoordinatorLayout.LayoutParams).topMargin = 0
                } else {
                    (fragmentContainerView?.layoutParams as CoordinatorLayout.LayoutParams).topMargin =
                        resources.getDimension(R.dimen.toolbarHeight).toInt()
                }
            }
            findViewById<Toolbar>(R.id.mToolbar)?.visibility = value
            field = value
        }

    /**
     * Sets or gets the visibility of the back button.
     */
    var backButtonVisibility: Int
        get() = findViewById<ImageView>(R.id.iv_page_back)?.visibility ?: View.GONE
        set(value) {
            findViewById<ImageView>(R.id.iv_page_back)?.visibility = value
        }

    /**
     * Sets or gets the visibility of the close button.
     */
    var closeButtonVisibility: Int
        get() = findViewById<ImageView>(R.id.iv_page_close)?.visibility ?: View.GONE
        set(value) {
            findViewById<ImageView>(R.id.iv_page_close)?.visibility = value
        }

    /**
     * Shows the progress layout.
     */
    override fun showProgress() {
        // Posted to the UI thread so network callbacks on other threads can call it.
        runOnUiThread {
            this.hideKeyboard()
            findViewById<RelativeLayout>(R.id.mProgressLayout)?.visibility = View.VISIBLE
        }
    }

    /**
     * Hides the progress layout.
     */
    override fun hideProgress() {
        runOnUiThread {
            findViewById<RelativeLayout>(R.id.mProgressLayout)?.visibility = View.GONE
        }
    }

    override fun onDestroy() {
        // Hides the overlay on teardown; the hide is posted, so it may run after super.onDestroy.
        hideProgress()
        super.onDestroy()
    }

    /**
     * Checks a single permission and invokes the listener with the result.
     * @param permissionCode The permission to check.
     * @param listener The listener to receive permission results.
     */
    override fun checkPermission(permissionCode: String, listener: PermissionListener) {
        checkPermissions(Collections.singletonList(permissionCode), listener)
    }

    /**
     * Checks multiple permissions and invokes the listener with the result.
     * @param permissionCodes The list of permissions to check.
     * @param listener The listener to receive permission results.
     */
    override fun checkPermissions(permissionCodes: List<String>, listener: PermissionListener) {
        // Only one listener is held; a second request before the result arrives replaces the
        // first, and the earlier caller gets no answer.
        permissionListener = listener
        val permissionsToRequest = permissionCodes.toTypedArray()
        if (!hasPermissions(this, permissionsToRequest)) {
            // Requests every permission passed, including those already granted.
            ActivityCompat.requestPermissions(this, permissionsToRequest, PERMISSION_REQUEST_CODE)
        } else {
            listener.onPermissionsGranted()
        }
    }

    /**
     * Helper to check if all permissions are granted.
     * @param context The context to use for permission checks.
     * @param permissions The permissions to check.
     * @return True if all permissions are granted, false otherwise.
     */
    private fun hasPermissions(context: Context?, permissions: Array<String>): Boolean {
        // A null context is treated as all permissions granted.
        context?.let {
            for (permission in permissions) {
                if (ActivityCompat.checkSelfPermission(it, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false
                }
            }
        }
        // An empty list also yields true, so the listener is told granted at once.
        return true
    }

    /**
     * Handles the result of a permission request and notifies the listener.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            val deniedPermissions = ArrayList<String>()
            // grantResults and permissions are matched by index. An empty result, such as an
            // interrupted request, reports denied.
            grantResults.forEachIndexed { idx, result ->
                if (result != PackageManager.PERMISSION_GRANTED) deniedPermissions.add(permissions[idx])
            }
            permissionListener?.apply {
                if (deniedPermissions.isNotEmpty() || grantResults.isEmpty()) onPermissionsDenied(deniedPermissions)
                else onPermissionsGranted()
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    private var permissionListener: PermissionListener? = null
    /**
     * Used to tell this class's requests apart from others routed through super.
     */
    private val PERMISSION_REQUEST_CODE = 734

    /**
     * Handles the back button press and hides the keyboard.
     */
    override fun onBackPressed() {
        window.decorView.hideKeyboard()
        super.onBackPressed()
    }

    /**
     * Hides the keyboard from the window's decor view.
     */
    fun hideKeyboard() {
        window.decorView.hideKeyboard()
    }

    var statementListListener: StatementListListener? = null

    /**
     * Returns the current activity as an [Activity].
     */
    override fun requireActivity(): Activity {
        return this
    }

    /**
     * Always reports that the fragment is on the back stack.
     */
    override fun hasOnBackStack(fragmentId: Int): Boolean {
        // Returns true for any id.
        return true
    }
}
