/*
 * Shows an HTML page passed in through the arguments inside a web view with JavaScript and DOM
 * storage turned on, and reports how it ends. onCreate reads the page and the form flag, and
 * initViewsOnViewCreated then attaches the client and loads the page. When the client calls back,
 * success posts Success and then either moves to the success screen or goes back. Failure posts
 * Error and goes back, first through a dialog if there is a message.
 */
package com.symerex.passobank.Feature.Topup.view

import android.os.Bundle
import android.view.View
import androidx.lifecycle.MutableLiveData
import com.symerex.passobank.Feature.Core.Base.BaseFragment
import com.symerex.passobank.Feature.Core.Utils.CustomWebViewClient
import com.symerex.passobank.Feature.FormEngine.interfaces.FormProgressListener
import com.symerex.passobank.Feature.Topup.enums.WebSecureState
import com.symerex.passobank.R
import com.symerex.passobank.UI.components.ABWebView
import com.symerex.passobank.UI.utils.DialogUtils

class WebSecureFragment : BaseFragment(), FormProgressListener {
    companion object {
        /**
         * Kept in the companion object, so every instance posts to one LiveData that can be
         * observed without a reference to the fragment; postValue lets the client callback post
         * from any thread.
         */
        var state = MutableLiveData<WebSecureState>()
    }

    private var topUpResponse: String? = null
    private var isFormComponent: Boolean = false
    override fun getLayoutResource(): Int {
        return R.layout.fragment_web_secure
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            if (it.containsKey("TOPUP_RESPONSE_BUNDLE_KEY"))
                // The cast throws if the key is present but holds null or a non-String value.
                topUpResponse = it.getSerializable("TOPUP_RESPONSE_BUNDLE_KEY") as String
            if (it.containsKey("is_form_component"))
                // When true, the toolbar title stays unchanged and success goes back instead of
                // navigating on.
                isFormComponent = it.get("is_form_component") as Boolean

        }

    }

    override fun initViewsOnViewCreated(view: View) {
        super.initViewsOnViewCreated(view)
        if (!isFormComponent)
            toolbarTitle += " - Doğrulama"

        // The client is set before loadDataWithBaseURL below, so the page loaded there reports
        // through this callback.
        this.view!!.findViewById<ABWebView>(R.id.topupConfirmationWebView).webViewClient =
            CustomWebViewClient(this, { message, success ->
                if (success) {
                    state.postValue(WebSecureState.Success())

                    if (!isFormComponent)
                        // The same arguments are forwarded, so the success screen also receives
                        // the top-up response.
                        navigationManager.nextFragment(
                            R.id.action_to_processSuccessFragment,
                            arguments
                        )
                    else {
                        backPressFromFragment()
                    }
                } else {
                    state.postValue(WebSecureState.Error())
                    // An empty message goes back at once; otherwise the dialog is shown on the UI
                    // thread and goes back only when its callback runs.
                    if (message.isEmpty()) backPressFromFragment()
                    else {
                        activity?.runOnUiThread {
                            DialogUtils.showDialog(
                                context,
                                message
                            ) { backPressFromFragment() }
                        }
                    }
                }
            })
        this.view!!.findViewById<ABWebView>(R.id.topupConfirmationWebView).settings.javaScriptEnabled =
            true
        this.view!!.findViewById<ABWebView>(R.id.topupConfirmationWebView).settings.domStorageEnabled =
            true
        // The page is loaded from the stored response string rather than fetched from a URL.
        this.view!!.findViewById<ABWebView>(R.id.topupConfirmationWebView).loadDataWithBaseURL(
            null,
            topUpResponse,
            "text/html",
            "UTF-8",
            null
        )
    }
}
