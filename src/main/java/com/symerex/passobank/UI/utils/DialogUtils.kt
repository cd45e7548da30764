/*
 * Shows the SDK's alerts and toasts: one-button and two-button alerts the user cannot cancel,
 * error alerts built on the one-button form with a fallback text, and a toast. Each function
 * returns without showing anything when the context is null.
 */
package com.symerex.passobank.UI.utils

import android.content.Context
import android.content.DialogInterface
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.symerex.passobank.Network.Client.Models.Errors.ApiError

/**
 * The SDK's message dialogs. The error flag closes nothing: the message is shown the same way and
 * the caller stays on its screen, or leaves it itself.
 */
object DialogUtils {

    /**
     * Generates Java overloads, so Java callers can leave out the title and the callback.
     */
    @JvmOverloads
    fun showDialog(context: Context?, message: String?, title: String? = null, callback: (() -> Unit)? = null) {
        context ?: return
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton("Tamam") { dialog, _ ->
                dialog.dismiss()
                // Runs after the dialog closes, and only from this button, because the dialog
                // cannot be cancelled any other way.
                callback?.invoke()
            }
            .show()
    }

    fun showTwoButtonsDialog(
        context: Context?,
        message: String,
        positiveButtonText: String,
        negativeButtonText: String,
        positiveButtonClickListener: DialogInterface.OnClickListener?,
        negativeButtonClickListener: DialogInterface.OnClickListener?
    ) {
        context ?: return
        AlertDialog.Builder(context)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(positiveButtonText, positiveButtonClickListener)
            .setNegativeButton(negativeButtonText, negativeButtonClickListener)
            .show()
    }

    @JvmOverloads
    fun handleError(context: Context?, message: String?, closeScreen: Boolean = false) {
        // A null message shows ApiError.DEFAULT_MESSAGE instead.
        showDialog(context, message ?: ApiError.DEFAULT_MESSAGE)
    }

    @JvmOverloads
    fun handleApiError(context: Context?, error: ApiError?, closeScreen: Boolean = false) {
        // The default text also appears when the error, its error field or its errorMessage is
        // null.
        handleError(context, error?.error?.errorMessage, closeScreen)
    }

    /** A short note over the screen; true keeps it longer. */
    fun showMessage(context: Context?, message: String, long: Boolean) {
        context ?: return
        Toast.makeText(context, message, if (long) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
    }
}
