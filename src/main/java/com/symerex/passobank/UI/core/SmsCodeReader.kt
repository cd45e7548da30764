/*
 * Reads a one-time SMS through the Play services SMS User Consent API, optionally after the user
 * picks their phone number in a hint picker. The caller sets bridge and onSmsArrived, then calls
 * chooseUserPhoneNumberToListen or startListening. It must also forward activity results to
 * onActivityResultArrived and its own start/stop events to onActivityStart and onActivityStop.
 * Switching isReaderActivated registers or unregisters the broadcast receiver, so the receiver is
 * only registered while a read is in progress. The receiver opens the consent screen; its result,
 * a timeout or a failed launch ends in returnResult, which reports to onSmsArrived and switches
 * the reader off.
 */
package com.symerex.passobank.UI.core

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.os.Build
import androidx.core.app.ActivityCompat
import com.symerex.passobank.UI.interfaces.ActivityBridge
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.Credentials
import com.google.android.gms.auth.api.credentials.HintRequest
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

class SmsCodeReader {

    companion object{
        private const val SMS_CONSENT_REQUEST = 942
        private const val CREDENTIAL_PICKER_REQUEST = 746

        /**
         * Created lazily by getInstance; after setInstance(null) the next getInstance call builds
         * a fresh reader.
         */
        private var instance: SmsCodeReader? = null

        fun setInstance(reader: SmsCodeReader?) {
            instance = reader
        }

        fun getInstance(): SmsCodeReader? {
            if (instance == null) {
                instance = SmsCodeReader()
            }
            return instance
        }
    }

    /**
     * Sender filter passed to startSmsUserConsent; it stays null if the picker is cancelled or
     * never used.
     */
    private var selectedPhoneNumber: String? = null

    /**
     * Tracks registration so the receiver is never registered or unregistered twice.
     */
    private var isReceiverRegistered = false

    var onSmsArrived:((String?) -> Unit)? = null

    var bridge: ActivityBridge? = null

    /**
     * The setter has side effects: true registers the receiver and false unregisters it, so
     * returnResult's reset also tears the receiver down.
     */
    var isReaderActivated: Boolean = false
        set(value) {
            field = value
            if (value) {
                onActivityStart()
            } else {
                onActivityStop()
            }
        }

    // Receives the SMS User Consent broadcast and launches the consent screen
    private val smsVerificationReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (SmsRetriever.SMS_RETRIEVED_ACTION == intent.action) {
                val extras = intent.extras
                val smsRetrieverStatus = extras?.get(SmsRetriever.EXTRA_STATUS) as Status
                // Status codes other than SUCCESS and TIMEOUT produce no callback and leave the
                // reader active.
                when (smsRetrieverStatus.statusCode) {
                    CommonStatusCodes.SUCCESS -> {
                        val consentIntent = extras.getParcelable<Intent>(SmsRetriever.EXTRA_CONSENT_INTENT)
                        try {
                            bridge?.requireActivity()?.startActivityForResult(
                                consentIntent,
                                SMS_CONSENT_REQUEST
                            )
                        } catch (e: ActivityNotFoundException) {
                            // With no activity to show the consent screen, null is reported so the
                            // caller is not left waiting.
                            returnResult(null)
                        }
                    }

                    CommonStatusCodes.TIMEOUT -> {
                        returnResult(null)
                    }
                }
            } else {
                returnResult(null)
            }
        }
    }

    fun startListening() {
        isReaderActivated = true

        // Retries registration if the setter's attempt did not succeed.
        if (!isReceiverRegistered) {
            onActivityStart()
        }
        bridge?.requireActivity()?.let {
            SmsRetriever.getClient(it).startSmsUserConsent(selectedPhoneNumber)
        }
    }

    fun onActivityStart() {
        // Both checks are needed: lifecycle calls made while no read is in progress register
        // nothing.
        if (isReaderActivated && !isReceiverRegistered) {
            bridge?.requireActivity()?.let {
                try {
                    val filter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
                    // Play services sends the broadcast: from API 33 the receiver says it is exported
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) it.registerReceiver(smsVerificationReceiver, filter, SmsRetriever.SEND_PERMISSION, null, Context.RECEIVER_EXPORTED)
                    else it.registerReceiver(smsVerificationReceiver, filter, SmsRetriever.SEND_PERMISSION, null)
                    // Set only after a successful call, so a failed registration can be retried on
                    // the next start.
                    isReceiverRegistered = true
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun onActivityStop() {
        if (isReceiverRegistered) {
            bridge?.requireActivity()?.let {
                try {
                    it.unregisterReceiver(smsVerificationReceiver)
                    isReceiverRegistered = false
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    @Throws(IntentSender.SendIntentException::class)
    fun chooseUserPhoneNumberToListen() {
        // Activated first so the picker's result is not dropped by the guard in
        // onActivityResultArrived.
        isReaderActivated = true
        selectedPhoneNumber = null

        bridge?.requireActivity()?.let {
            val hintRequest = HintRequest.Builder()
                .setPhoneNumberIdentifierSupported(true)
                .build()

            val intent = Credentials.getClient(it)
                .getHintPickerIntent(hintRequest)

            // The result reaches the host activity with CREDENTIAL_PICKER_REQUEST and must be
            // forwarded here.
            ActivityCompat.startIntentSenderForResult(
                it, intent.intentSender, CREDENTIAL_PICKER_REQUEST,
                null, 0, 0, 0, null)
        }
    }


    fun onActivityResultArrived(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results that arrive after the reader has finished are ignored, as are request codes
        // other than this class's two.
        if (!isReaderActivated) {
            return
        }
        when (requestCode) {
            CREDENTIAL_PICKER_REQUEST -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val credential =
                        data.getParcelableExtra<Credential>(Credential.EXTRA_KEY)
                    selectedPhoneNumber = credential!!.id
                }
                // Listening starts even when the picker is cancelled, and then uses the null
                // sender filter.
                startListening()
            }

            SMS_CONSENT_REQUEST -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val message =
                        data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)
                    returnResult(message)
                } else {
                    returnResult(null)
                }
            }
        }
    }

    /**
     * For example, an approved consent passes the message text to onSmsArrived, then the reader
     * turns off and unregisters the receiver. A second call invokes nothing.
     */
    private fun returnResult(message: String?) {
        if (isReaderActivated) {
            onSmsArrived?.invoke(message)
        }
        isReaderActivated = false
    }
}
