/*
 * Shows a full-screen, non-cancelable dialog with the last failed and last successful login times
 * read from shared preferences, and lets the user either close it or open the login history flow.
 * Both buttons run the optional callback and then dismiss, so the caller is told of the close
 * either way. The history button first starts a new SDK session that carries the stored access
 * token.
 */
package com.symerex.passobank.UI

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.appcompat.widget.AppCompatTextView
import com.symerex.passobank.Feature.Core.Enums.ActionType
import com.symerex.passobank.Network.Utils.SharedPrefHelper
import com.symerex.passobank.PassoBank
import com.symerex.passobank.R
import com.symerex.passobank.UI.components.ABButton
import com.symerex.passobank.UI.core.extensions.setClickListener

class LastFailedLoginDialog
(context: Context, var callback: (() -> Unit)? = null): Dialog(
    context,
    android.R.style.Theme_Translucent_NoTitleBar) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_last_failed_login)
        setCancelable(false)

        val lastFailedLogin = SharedPrefHelper.getInstance()?.getString("LAST_FAILED_LOGIN")
        val lastSuccessfulLogin = SharedPrefHelper.getInstance()?.getString("LAST_SUCCESSFUL_LOGIN")

        // A missing value and an empty value both show as a dash: null stays null, "" becomes null
        // through ifEmpty, and either one falls through to "-".
        findViewById<AppCompatTextView>(R.id.last_failed_login).text = lastFailedLogin?.ifEmpty { null } ?: "-"
        findViewById<AppCompatTextView>(R.id.last_successful_login).text = lastSuccessfulLogin?.ifEmpty { null } ?: "-"

        findViewById<ABButton>(R.id.btnDone).setClickListener {
            callback?.invoke()
            dismiss()
        }

        // The history session starts before the callback runs, and it uses this dialog's context
        // as the launching context.
        findViewById<ABButton>(R.id.btnLoginHistory).setClickListener {
            startLoginHistory()
            callback?.invoke()
            dismiss()
        }
    }

    private fun startLoginHistory() {
        val passoContext = PassoBank.PassoContext().apply {
            this.context = this@LastFailedLoginDialog.context
            this.actionType = ActionType.LoginHistory
            this.token = SharedPrefHelper.getInstance()?.getString("AccessToken")
        }

        PassoBank.getInstance().start(passoContext)

    }

}
