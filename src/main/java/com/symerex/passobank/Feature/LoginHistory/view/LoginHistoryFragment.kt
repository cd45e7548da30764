/*
 * Shows the last successful and the last failed login strings that SharedPrefHelper stores, under
 * the login history title.
 */
package com.symerex.passobank.Feature.LoginHistory.view

import android.view.View
import android.widget.TextView
import com.symerex.passobank.Feature.Core.Base.BaseFragment
import com.symerex.passobank.Network.Utils.SharedPrefHelper
import com.symerex.passobank.R

/** The stored last successful and last failed logins ("-" when none is stored). */
class LoginHistoryFragment : BaseFragment() {

    override fun getLayoutResource(): Int = R.layout.fragment_login_history

    override fun initViewsOnViewCreated(view: View) {
        super.initViewsOnViewCreated(view)
        setToolbarTitle(getString(R.string.login_history))
        val prefs = SharedPrefHelper.getInstance()
        // A null helper, or a stored value that is null or empty, shows "-"; the failed-login line
        // below works the same way.
        view.findViewById<TextView>(R.id.last_successful_login).text = prefs?.getString("LAST_SUCCESSFUL_LOGIN").orEmpty().ifEmpty { "-" }
        view.findViewById<TextView>(R.id.last_failed_login).text = prefs?.getString("LAST_FAILED_LOGIN").orEmpty().ifEmpty { "-" }
    }
}
