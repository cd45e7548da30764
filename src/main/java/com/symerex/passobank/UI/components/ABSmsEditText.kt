/*
 * Presents a form step for entering an SMS one-time code, with a digit field, a countdown timer, a
 * resend button and a continue button. Each constructor inflates the layout, starts the timer and
 * wires the buttons. When the timer calls onFinishTimer, the field locks and resend takes the
 * place of continue. Resend and continue both hand control back to formStepListener, which repeats
 * the previous step or moves to the next one. The configured value is parsed from JSON into an
 * OtpDataModel, and when the form collects parameters the entered code and that model's smsId are
 * written into the request object.
 */
package com.symerex.passobank.UI.components

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import com.symerex.passobank.BuildConfig
import com.symerex.passobank.Feature.Core.Model.OtpDataModel
import com.symerex.passobank.Feature.FormEngine.entities.MobileElementStyle
import com.symerex.passobank.Feature.FormEngine.entities.RegexItem
import com.symerex.passobank.Feature.FormEngine.interfaces.FormComponentEventListener
import com.symerex.passobank.Feature.FormEngine.interfaces.FormProgressListener
import com.symerex.passobank.Feature.FormEngine.interfaces.FormStepListener
import com.symerex.passobank.Feature.FormEngine.interfaces.forcomponent.ComponentBaseInterface
import com.symerex.passobank.Feature.FormEngine.interfaces.forcomponent.ComponentCanAddCustomParameter
import com.symerex.passobank.Feature.FormEngine.interfaces.forcomponent.ComponentCanForwardStep
import com.symerex.passobank.Feature.FormEngine.interfaces.forcomponent.ComponentCanShowProgress
import com.symerex.passobank.R
import com.symerex.passobank.UI.core.extensions.getDigits
import com.symerex.passobank.UI.core.extensions.setClickListener
import com.symerex.passobank.UI.core.extensions.showKeyboard
import com.symerex.passobank.UI.interfaces.ABSmsTimerListener
import com.google.gson.Gson
import com.google.gson.JsonObject

/**
 * Implements ABSmsTimerListener so the timer can call back into this view when it runs out;
 * startProgress registers this instance as that listener.
 */
class ABSmsEditText : LinearLayout, ABSmsTimerListener, ComponentBaseInterface,
    ComponentCanShowProgress, ComponentCanForwardStep, ComponentCanAddCustomParameter {
    override var componentEventListener: FormComponentEventListener? = null

    private var dataModel: OtpDataModel? = null
    override var elementStyle: MobileElementStyle? = null

    /**
     * The continue button only works through this listener's goNextStep, so assigning a listener
     * makes the button visible; this setter never hides it again.
     */
    override var formStepListener: FormStepListener? = null
        set(value) {
            field = value
            findViewById<AppCompatButton>(R.id.continuteButton).setVisibility(View.VISIBLE)
        }

    override var progressListener: FormProgressListener? = null

    override fun reset() {
    }

    /**
     * Validation also sets or clears the field's error text, so calling isValid changes what the
     * user sees.
     */
    override fun isValid() = checkValidity()
    override fun setValid(isValid: Boolean) {}
    override var placeholder: String? = ""
    override var formFieldName: String = ""
    override var regexItems: ArrayList<ArrayList<RegexItem>> = arrayListOf()
    /**
     * A null default becomes an empty formValue, and in either case the formValue setter then
     * reparses it into dataModel.
     */
    override var defaultValue: String? = ""
        set(value) {
            field = value
            formValue = value ?: ""
        }

    /**
     * Every assignment reparses the string with Gson; malformed JSON makes Gson throw out of this
     * setter after the field is stored, leaving the previous dataModel in place.
     */
    override var formValue: String = ""
        set(value) {
            field = value
            initFromConfig()
        }

    // The layout has to be inflated before the views below are looked up
    init {
        LayoutInflater.from(context).inflate(R.layout.ab_sms_layout, this, true)
    }

    /**
     * This is both the field's maximum length and the length checkValidity requires before it
     * accepts a code.
     */
    private var otpLength: Int = BuildConfig.OTP_PASSWORD_LENGTH
    /**
     * Kotlin runs property initializers and init blocks top to bottom before any secondary
     * constructor body, so this lookup and every constructor body below already see the inflated
     * layout.
     */
    private val progressBar: ABSmsTimer = findViewById(R.id.progress_bar)

    /**
     * All three constructors run the same setup, so a change to one must be repeated in the other
     * two: cap and clear the field, start the countdown, then wire resend, continue, focus and
     * keyboard handling.
     */
    constructor(context: Context) : super(context) {
        progressBar.visibility = View.VISIBLE

        findViewById<ABNumberEditText>(R.id.mSmsText).maxLength = otpLength
        findViewById<ABNumberEditText>(R.id.mSmsText).text = ""
        findViewById<ABNumberEditText>(R.id.mSmsText).letterSpacing = 0.4f

        startProgress()

        // Resend empties the field and clears its error, then repeats the previous form step
        // through formStepListener; with no listener set, only the clearing happens.
        findViewById<AppCompatButton>(R.id.resendButton).setClickListener {
            findViewById<ABNumberEditText>(R.id.mSmsText).text = ""
            findViewById<ABNumberEditText>(R.id.mSmsText).clearError()
            resendSms()
        }

        findViewById<AppCompatButton>(R.id.continuteButton).setClickListener {
            formStepListener?.goNextStep()
        }

        // On focus the cursor moves to an index equal to the length of the getDigits result for
        // the current text.
        findViewById<ABNumberEditText>(R.id.mSmsText).mTextInputEditText.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                v.postDelayed({
                    // This happens after the system processes received focus as it is done with post
                    val textLength =
                        findViewById<ABNumberEditText>(R.id.mSmsText).text.getDigits().length
                    findViewById<ABNumberEditText>(R.id.mSmsText).mTextInputEditText.setSelection(
                        textLength
                    )
                }, 10)
            }
        }

        // Opens the keyboard once, 500 ms after construction, rather than on each focus change.
        Handler().postDelayed({
            findViewById<ABNumberEditText>(R.id.mSmsText).showKeyboard()
        }, 500)
    }

    /**
     * Same setup as the single-argument constructor, used when the view is inflated from XML with
     * attributes.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        progressBar.visibility = View.VISIBLE

        findViewById<ABNumberEditText>(R.id.mSmsText).maxLength = otpLength
        findViewById<ABNumberEditText>(R.id.mSmsText).text = ""
        findViewById<ABNumberEditText>(R.id.mSmsText).letterSpacing = 0.4f

        startProgress()

        findViewById<AppCompatButton>(R.id.resendButton).setClickListener {
            findViewById<ABNumberEditText>(R.id.mSmsText).text = ""
            findViewById<ABNumberEditText>(R.id.mSmsText).clearError()
            resendSms()
        }

        findViewById<AppCompatButton>(R.id.continuteButton).setClickListener {
            formStepListener?.goNextStep()
        }

        findViewById<ABNumberEditText>(R.id.mSmsText).mTextInputEditText.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                v.postDelayed({
                    // This happens after the system processes received focus as it is done with post
                    val textLength =
                        findViewById<ABNumberEditText>(R.id.mSmsText).text.getDigits().length
                    findViewById<ABNumberEditText>(R.id.mSmsText).mTextInputEditText.setSelection(
                        textLength
                    )
                }, 10)
            }
        }

        Handler().postDelayed({
            findViewById<ABNumberEditText>(R.id.mSmsText).showKeyboard()
        }, 500)
    }

    /**
     * Same setup again, used when inflation also supplies a default style attribute.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        progressBar.visibility = View.VISIBLE

        findViewById<ABNumberEditText>(R.id.mSmsText).maxLength = otpLength
        findViewById<ABNumberEditText>(R.id.mSmsText).text = ""
        findViewById<ABNumberEditText>(R.id.mSmsText).letterSpacing = 0.4f

        startProgress()

        findViewById<AppCompatButton>(R.id.resendButton).setClickListener {
            findViewById<ABNumberEditText>(R.id.mSmsText).text = ""
            findViewById<ABNumberEditText>(R.id.mSmsText).clearError()
            resendSms()
        }

        findViewById<AppCompatButton>(R.id.continuteButton).setClickListener {
            formStepListener?.goNextStep()
        }

        findViewById<ABNumberEditText>(R.id.mSmsText).mTextInputEditText.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                v.postDelayed({
                    // This happens after the system processes received focus as it is done with post
                    val textLength =
                        findViewById<ABNumberEditText>(R.id.mSmsText).text.getDigits().length
                    findViewById<ABNumberEditText>(R.id.mSmsText).mTextInputEditText.setSelection(
                        textLength
                    )
                }, 10)
            }
        }

        Handler().postDelayed({
            findViewById<ABNumberEditText>(R.id.mSmsText).showKeyboard()
        }, 500)
    }


    /**
     * Returns the field's text passed through getDigits; checkValidity and
     * generateComponentParameters both read the code through this method.
     */
    fun getSmsCode(): String {
        return findViewById<ABNumberEditText>(R.id.mSmsText).text.getDigits()
    }

    /**
     * The checks run in order: an expired timer fails first whatever was typed, then an empty
     * code, then a short one. With otpLength 6, "123" sets the incomplete-code error and returns
     * false, "123456" clears the error and returns true, and any input fails once the remaining
     * time reaches 0.
     */
    private fun checkValidity(): Boolean {
        return if (progressBar.getRemainingTime().toInt() == 0) {
            findViewById<ABNumberEditText>(R.id.mSmsText).error = "Geçerli süre içinde kodu girmediniz."

            false
        } else {
            if (getSmsCode().trim().isEmpty()) {
                findViewById<ABNumberEditText>(R.id.mSmsText).error = "Lütfen doğrulama kodunu giriniz."
                false
            } else if (getSmsCode().trim().length >= otpLength) {
                findViewById<ABNumberEditText>(R.id.mSmsText).clearError()
                true
            } else {
                findViewById<ABNumberEditText>(R.id.mSmsText).error = "Eksik kod girdiniz."
                false
            }
        }
    }

    private fun restartTimer() {
        findViewById<AppCompatButton>(R.id.resendButton).visibility = View.GONE
        findViewById<AppCompatButton>(R.id.continuteButton).visibility = View.VISIBLE
        setSmsFieldEnabled(true)
        findViewById<ABNumberEditText>(R.id.mSmsText).clearError()
        startProgress()
    }

    /**
     * Starts the countdown and registers this view as its listener so onFinishTimer runs when time
     * is up; the field is re-enabled and made focusable for the new round.
     */
    private fun startProgress() {
        progressBar.startCountDownTimer()
        progressBar.listener = this
        findViewById<ABNumberEditText>(R.id.mSmsText).setEnabled(true)
        findViewById<ABNumberEditText>(R.id.mSmsText).setFocusable(true)
    }

    /**
     * Called by the timer when the countdown ends: input locks and the resend button replaces the
     * continue button until a new round starts.
     */
    override fun onFinishTimer() {
        setSmsFieldEnabled(false)
        findViewById<AppCompatButton>(R.id.resendButton)?.visibility = View.VISIBLE
        findViewById<AppCompatButton>(R.id.continuteButton)?.visibility = View.GONE
    }

    /**
     * Toggles both enabled and focusable state, so the field can neither be edited nor focused
     * while it is locked.
     */
    private fun setSmsFieldEnabled(isEnabled: Boolean) {
        findViewById<ABNumberEditText>(R.id.mSmsText)?.setEnabled(isEnabled)
        findViewById<ABNumberEditText>(R.id.mSmsText)?.setFocusable(isEnabled)
    }

    /**
     * Hands resending to the form flow; nothing happens when no step listener is set.
     */
    private fun resendSms() {
        formStepListener?.repeatLastStep()
    }

    /**
     * Fills dataModel from the current formValue JSON; generateComponentParameters later reads
     * smsId from it.
     */
    private fun initFromConfig() {
        dataModel = Gson().fromJson(formValue, OtpDataModel::class.java)
    }

    /**
     * Writes the entered code as "password" and, if a data model was parsed, its trimmed smsId as
     * "id"; without a model only "password" is added, and addProperty replaces any existing value
     * under the same name.
     */
    override fun generateComponentParameters(parameters: JsonObject) {
        parameters.addProperty("password", getSmsCode())
        dataModel?.let {
            parameters.addProperty("id", it.smsId.trim())
        }
    }
}
