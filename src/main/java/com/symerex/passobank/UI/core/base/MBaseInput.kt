/*
 * A form text field that inflates base_input_layout into itself and forwards most of its
 * properties to an inner MTextInputLayout and TextInputEditText. Kotlin runs initializers in
 * declaration order: the first init block inflates the layout, the two view fields are looked up
 * next, and the second init block wires the listeners. The secondary constructors then load the
 * XML attributes. Each edit reports a CHANGE event with formFieldName and the current value to
 * componentEventListener, unless reporting is switched off. isValid picks plain required/length
 * checks or the regex groups, then shows errorMessage or clears the error, which also shifts the
 * root's bottom margin.
 */
package com.symerex.passobank.UI.core.base

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.text.method.KeyListener
import android.text.method.ScrollingMovementMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import androidx.core.content.res.ResourcesCompat
import com.symerex.passobank.R
import com.symerex.passobank.Feature.FormEngine.entities.MobileElementStyle
import com.symerex.passobank.Feature.FormEngine.entities.RegexItem
import com.symerex.passobank.Feature.FormEngine.enums.FormEventType
import com.symerex.passobank.Feature.FormEngine.interfaces.FormComponentEventListener
import com.symerex.passobank.Feature.FormEngine.interfaces.forcomponent.ComponentBaseInterface
import com.symerex.passobank.UI.core.extensions.applyStyle
import com.symerex.passobank.UI.core.extensions.getColor
import com.symerex.passobank.UI.core.extensions.getDrawable
import com.symerex.passobank.UI.core.extensions.runAsRegex
import com.symerex.passobank.UI.core.extensions.setClickListener
import com.symerex.passobank.UI.core.extensions.setMargins
import com.symerex.passobank.UI.core.extensions.setMaxLength
import com.symerex.passobank.UI.core.extensions.toPx
import com.symerex.passobank.UI.core.watchers.MaskTextWatcher
import com.symerex.passobank.UI.interfaces.IABEditText
import com.google.android.material.textfield.TextInputEditText

/**
 * Multi purpose text input class.
 * [FrameLayout] extended for this purpose.
 * You need to add this as your layout component and can manipulate
 * error class specific properties
 * inside code block.
 */
open class MBaseInput : FrameLayout, IABEditText, ComponentBaseInterface {
    // internal callback events holder
    override var componentEventListener: FormComponentEventListener? = null
    /**
     * Checked on every text change. reset turns this off while it empties the field, so clearing
     * sends no CHANGE event.
     */
    var isComponentEventListenerEnabled: Boolean = true // default true
    /**
     * When true, the built-in text watcher never forwards CHANGE events, whatever
     * isComponentEventListenerEnabled holds.
     */
    var isComponentEventListenerOverridden: Boolean = false // default false

    /**
     * Still null while the init blocks run, because the secondary constructors assign it only
     * after the superclass constructor returns.
     */
    var attrs: AttributeSet? = null

    private var isValid = false // default false

    /**
     * Read at click time, so it can be assigned after construction and still take effect.
     */
    var clickListenerForEditText: (() -> Unit)? = null

    init {
        // Must run before the view lookups below. Otherwise findViewById would return nothing for
        // the two fields.
        LayoutInflater.from(context).inflate(R.layout.base_input_layout, this, true)
    }

    /**
     * Declared between the two init blocks so the inflated views exist here and are already set
     * when initializeContents runs.
     */
    var mTextInputLayout: MTextInputLayout = findViewById(R.id.baseTextInputLayout)
    var mTextInputEditText: TextInputEditText = findViewById(R.id.baseTextInputEditText)

    init {
        initializeContents()
    }

    // internal form attributes
    override var isRequired: Boolean = true
    /**
     * An empty name makes isValid use validate instead of the regex groups in formValidate.
     */
    override var formFieldName: String = ""

    /**
     * The outer list holds alternative groups, and every regex in a group must match; formValidate
     * explains the order.
     */
    override var regexItems: ArrayList<ArrayList<RegexItem>> = arrayListOf() // default empty array
    open var prefixCode: String = ""

    override var errorMessage: String = "Lütfen bu alanı doldurunuz."

    /**
     * Int.MIN_VALUE makes the length check in validate never fail until a real minimum is set.
     */
    override var minLength: Int = Int.MIN_VALUE

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.attrs = attrs
        // init ran initializeContents before the attribute set was known; only the attributes load now
        loadAttributeSet(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        this.attrs = attrs
        // init ran initializeContents before the attribute set was known; only the attributes load now
        loadAttributeSet(attrs)
    }

    fun initializeContents() {
        // During init this receives null, so no attributes load here.
        loadAttributeSet(attrs)

        mTextInputEditText.setClickListener {
            clickListenerForEditText?.invoke()
        }

        mTextInputEditText.setOnEditorActionListener(HideKeyboardOnDone)
        mTextInputEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // formValue is read after the edit, so the event carries the new text.
                if (isComponentEventListenerEnabled &&
                        !isComponentEventListenerOverridden) {
                    this@MBaseInput.componentEventListener
                            ?.onComponentEventTriggered(formFieldName, formValue, FormEventType.CHANGE)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // layout is null before the first measure, and then no input is removed.
                val numberOfLines = mTextInputEditText.layout?.lineCount
                // For example, with maxLines 2 a paste that wraps onto a third line makes the
                // count 3, and the pasted range is deleted. That deletion fires the watchers
                // again.
                if (numberOfLines?.let { it > mTextInputEditText.maxLines } == true) {
                    // the input just made is taken back, wherever it was made
                    mTextInputEditText.text?.delete(start, start + count)
                }
            }
        })

        defaultConfigurations()
    }

    private fun loadAttributeSet(attrs: AttributeSet?) {
        attrs?.also {
            // Reads only the four attributes below. Each default is used only after hasValue is
            // true, so a missing attribute leaves the current value alone.
            val typedArray = context.obtainStyledAttributes(it, R.styleable.MBaseInput)
            if (typedArray.hasValue(R.styleable.MBaseInput_hintText)) {
                this.placeholder = typedArray.getString(R.styleable.MBaseInput_hintText)
            }
            if (typedArray.hasValue(R.styleable.MBaseInput_maxLength)) {
                this.maxLength = typedArray.getInt(R.styleable.MBaseInput_maxLength, 100)
            }
            if (typedArray.hasValue(R.styleable.MBaseInput_maxLines)) {
                this.maxLines = typedArray.getInt(R.styleable.MBaseInput_maxLines, 1)
            }
            if (typedArray.hasValue(R.styleable.MBaseInput_textSize)) {
                this.textSize = typedArray.getInt(R.styleable.MBaseInput_textSize, 17)
            }
            // A TypedArray must be recycled after use. Nothing may read from it after this line.
            typedArray.recycle()
        }
    }

    override fun defaultConfigurations() {
        // none to initialize
    }

    // <editor-fold defaultstate="collapsed" desc="ComponentBaseInterface">
    override var errorMessageColor: Int?
        get() = this.mTextInputLayout.errorColor
        set(value) {
            this.mTextInputLayout.errorColor = value
        }

    var hintTextColor: Int?
        get() = this.mTextInputLayout.hintColor
        set(value) {
            this.mTextInputLayout.hintColor = value
        }

    override var textColor: Int?
        get() = mTextInputEditText.currentTextColor
        set(value) {
            value?.also {
                // The setter takes a color resource id and resolves it through the getColor
                // extension, while the getter returns the resolved color the view currently uses.
                mTextInputEditText.setTextColor(it.getColor(this.resources))
            }
        }

    var errorBorderColor: Int
        get() = mTextInputLayout.errorBorderColor
        set(value) {
            mTextInputLayout.errorBorderColor = value
        }

    var defaultBorderColor: Int
        get() = mTextInputLayout.defaultBorderColor
        set(value) {
            mTextInputLayout.defaultBorderColor = value
        }

    override var formValue: String
        get() = text
        set(value) {
            text = value
        }

    /**
     * The initializer does not run the setter, so the default font is not applied to the view
     * until a value is assigned.
     */
    override var fontFamily: Int = AppTheme.Fonts.AVENIR_REGULAR.fontFamily // default Avenir Regular
        set(value) {
            mTextInputEditText.typeface = ResourcesCompat.getFont(context, value)
            field = value
        }

    override var defaultValue: String? = "" // default empty String
        set(value) {
            // Also replaces the shown text and fires the CHANGE event. Null shows as empty.
            field = value
            text = value ?: ""
        }

    var error: String?
        get() = mTextInputLayout.error
        set(value) {
            // Null becomes an empty error. Either way the root gets the 15-unit bottom margin from
            // updateErrorMarginsForBg(true).
            mTextInputLayout.error = value ?: ""
            updateErrorMarginsForBg(true)
        }

    override var elementStyle: MobileElementStyle? = null
        set(value) {
            field = value
            mTextInputEditText.applyStyle(value)
        }

    override var text: String
        get() = mTextInputEditText.text.toString()
        set(value) {
            mTextInputEditText.setText(value)
        }

    open var letterSpacing: Float
        get() = mTextInputEditText.letterSpacing
        set(value) {
            mTextInputEditText.letterSpacing = value
        }

    open var lineCount: Int?
        get() = mTextInputEditText.lineCount
        set(value) {
            // setLines fixes the height to that many lines. Null falls back to a single line.
            mTextInputEditText.setLines(value ?: 1)
        }

    override var placeholder: String?
        get() = mTextInputLayout.hint.toString()
        set(value) {
            mTextInputLayout.hint = value
        }

    open var isFocusable: Boolean?
        get() = mTextInputEditText.isFocusable
        set(value) {
            // Applies to this FrameLayout and to the edit text, including touch-mode focus.
            super.setFocusable(value!!)
            mTextInputEditText.isFocusable = value
            mTextInputEditText.isFocusableInTouchMode = value
        }

    open var isClickable: Boolean?
        get() = mTextInputEditText.isClickable
        set(value) {
            super.setClickable(value!!)
            mTextInputEditText.isClickable = value
        }

    open var isLongClickAvailable: Boolean = true // default true
        get() = mTextInputEditText.isLongClickable
        set(value) {
            mTextInputEditText.isLongClickable = value
            field = value
        }

    /**
     * The initializer skips the setter, so no length limit reaches the edit text until a value is
     * assigned. Assigning null keeps the old limit but stores null.
     */
    override var maxLength: Int? = Int.MAX_VALUE
        set(value) {
            value?.also {
                mTextInputEditText.setMaxLength(it)
            }
            field = value
        }

    override var inputType: Int
        get() = mTextInputEditText.inputType
        set(value) {
            mTextInputEditText.inputType = value
        }

    override val length: Int
        get() = text.length

    override var textSize: Int?
        // in scaled points, as the setter takes it
        get() = (mTextInputEditText.textSize / resources.displayMetrics.scaledDensity).toInt()
        set(value) {
            mTextInputEditText.textSize = value!!.toFloat()
        }

    var editTextHeight: Int
        get() = mTextInputEditText.layoutParams?.height ?: 0
        set(value) {
            val root = findViewById<FrameLayout>(R.id.mRoot)
            val margin = 23.toPx(context)
            // The root is 23.toPx(context) taller than the edit text. For example, value 100 on a
            // context where that gives 46 makes the root 146.
            root.layoutParams.height = margin + value
            mTextInputEditText.layoutParams?.let {
                it.height = value
            }
        }

    open var imeOptions: Int
        get() = mTextInputEditText.imeOptions
        set(value) {
            mTextInputEditText.imeOptions = value
        }

    var keyListener: KeyListener
        get() = mTextInputEditText.keyListener
        set(value) {
            mTextInputEditText.keyListener = value
        }

    var selection: Int
        get() = mTextInputEditText.selectionStart
        set(value) {
            // Clamps into the text. With a length of 5, a value of 8 selects at 5 and a value of
            // -2 selects at 0.
            mTextInputEditText.setSelection(
                    when {
                        value < 0 -> 0
                        value > this.length -> this.length
                        else -> value
                    }
            )
        }

    var isPicker: Boolean
        get() = mTextInputLayout.isPicker()
        set(value) {
            val root = findViewById<FrameLayout>(R.id.mRoot)
            // The root becomes 81 in picker mode and 75 otherwise, each passed through toPx.
            val height = if (value) 81 else 75
            root.layoutParams.height = height.toPx(context)
            mTextInputLayout.setPicker(value)
        }

    override var rightIcon: Int? = null
        set(value) {
            // Only a non-null id changes the end icon. Null just clears the stored value.
            value?.also {
                mTextInputLayout.setEndIconDrawable(it)
            }
            field = value
        }

    private var maskWatcher: MaskTextWatcher? = null
    /**
     * The empty default skips the setter, so no mask watcher exists until mask is assigned.
     */
    var mask: String? = "" // default empty String
        set(value) {
            // the watcher of an earlier mask goes; null leaves the text unmasked
            maskWatcher?.let { removeWatcher(it) }
            maskWatcher = value?.let { MaskTextWatcher(mTextInputEditText, it) }?.also { addWatcher(it) }
            field = value
        }

    /**
     * Only stores the flag. isValid below recomputes instead of reading it.
     */
    override fun setValid(isValid: Boolean) {
        this.isValid = isValid
    }

    override fun isValid(): Boolean {
        // Fields without a name get the required and length checks. Named fields get only the
        // regex groups, and an empty group list passes even when the text is empty.
        val isValid = if (formFieldName.isEmpty()) {
            validate() // errorMessage should be set in there
        } else {
            formValidate() // errorMessage should be set in there
        }

        if (isValid) {
            clearError()
        } else {
            this.error = this.errorMessage
        }

        return isValid
    }

    /**
     * A field that is not required always passes. A required empty field keeps any errorMessage
     * already set and falls back to the default only when that is empty.
     */
    override fun validate(): Boolean {
        if (isRequired) {
            if (this.length == 0) {
                if (errorMessage.isEmpty()) {
                    this.errorMessage = "Lütfen bu alanı doldurunuz."
                }
                return false
            } else if (minLength > length) {
                errorMessage = "Eksik veya hatalı değer girdiniz."
                return false
            }
        }
        return true
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Addition">
    open fun formValidate(): Boolean {
        if (regexItems.isEmpty()) {
            // nothing to check
            return true
        }
        var firstErrorMessage: String = ""
        // Groups are alternatives and items in a group must all match. With groups [[A, B], [C]]
        // and a value failing B and C, the result is false and the message comes from B, the first
        // failure in order.
        regexItems.forEach { regexGroup ->
            var isValid = true
            regexGroup.forEach { regexItem ->
                regexItem.regex?.also { regex ->
                    if (!regex.runAsRegex(formValue)) {
                        if (firstErrorMessage.isEmpty()) {
                            firstErrorMessage = regexItem.errorMessage ?: ""
                        }
                        isValid = false
                    }
                }
            }
            if (isValid) {
                // this is a valid item
                this.clearError()
                // Returns at the first group that passes, so later groups are not checked.
                return true
            }
        }

        this.errorMessage = firstErrorMessage

        this.mTextInputEditText.requestFocus() //focus on the input after error is thrown
        return false
    }

    var maxLines: Int?
        get() = mTextInputEditText.maxLines
        set(value) {
            mTextInputEditText.setMaxLines(value ?: 1)
        }

    open fun setLineCount(lineCount: Int = 1) {
        // Any count below 2 makes the field single-line.
        mTextInputEditText.isSingleLine = lineCount < 2
        mTextInputEditText.setLines(lineCount)
        mTextInputEditText.setMaxLines(lineCount)
        // Scrolling is enabled only for multi-line fields, where fixed lines can hide text.
        if (lineCount > 1) {
            mTextInputEditText.isVerticalScrollBarEnabled = true
            mTextInputEditText.movementMethod = ScrollingMovementMethod.getInstance()
            mTextInputEditText.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET)
        }
        // Set for every count, so the keyboard always shows a Done action after this call.
        imeOptions = EditorInfo.IME_ACTION_DONE
    }

    fun allowAlphabeticChars() {
        // Adds to the current filters instead of replacing them, so calling twice adds the filter
        // twice.
        setFilters(arrayOf<InputFilter>(AlphabeticCharsFilter))
    }

    override fun reset() {
        // Turned off first so the formValue write below sends no CHANGE event, then turned back on
        // at the end.
        isComponentEventListenerEnabled = false
        clearError() // clear errors
        formValue = ""
        clearFocus()
        isComponentEventListenerEnabled = true
    }

    fun clearError() {
        mTextInputLayout.clearError()
        updateErrorMarginsForBg(false)
    }

    /**
     * Reports only the inner edit text, whatever enabled state this FrameLayout itself holds.
     */
    override fun isEnabled(): Boolean {
        return this.mTextInputEditText.isEnabled
    }

    override fun setEnabled(enabled: Boolean) {
        this.mTextInputEditText.isEnabled = enabled
        // Swaps the root background, end icon, border, hint and text colors between the enabled
        // and disabled looks. Each color is passed as a resource id.
        if (enabled) {
            this.findViewById<FrameLayout>(R.id.mRoot).background = R.drawable.m_shadow_borderless.getDrawable(resources)
            this.mTextInputLayout.setEndIconDrawable(R.drawable.ic_down.getDrawable(resources))
            this.defaultBorderColor = R.color.textinput_boxstrokecolor
            this.hintTextColor = R.color.base_hint_color_state_list
            this.textColor = R.color.black
        } else {
            this.findViewById<FrameLayout>(R.id.mRoot).background = R.drawable.bg_white_solid.getDrawable(resources)
            this.mTextInputLayout.setEndIconDrawable(R.drawable.ic_down_disabled.getDrawable(resources))
            this.defaultBorderColor = R.color.textinput_boxstrokecolor_disabled
            this.hintTextColor = R.color.base_hint_color_state_list_disabled
            this.textColor = R.color.textinput_hinttextcolor_disabled
        }
    }

    open fun focusOnMe() {
        this.mTextInputEditText.requestFocus()
    }

    override fun clearFocus() {
        this.mTextInputEditText.clearFocus()
    }

    open fun setFilters(filters: Array<InputFilter>) {
        // Appends to the existing filters, so any length filter already set stays in place.
        mTextInputEditText.filters = mTextInputEditText.filters + filters
    }

    open fun addWatcher(watcher: TextWatcher) {
        mTextInputEditText.addTextChangedListener(watcher)
    }

    open fun removeWatcher(watcher: TextWatcher) {
        mTextInputEditText.removeTextChangedListener(watcher)
    }

    open fun setGravity(gravity: Int) {
        this.mTextInputEditText.gravity = gravity
    }

    fun hasError(): Boolean? {
        // Never null: true only when error text is shown.
        return !error.isNullOrEmpty()
    }

    private fun updateErrorMarginsForBg(isErrorVisible: Boolean) {
        // The root keeps left 3, top 1 and right 3, and its bottom becomes 15 while an error shows
        // and 0 otherwise.
        val margin = if (isErrorVisible) 15 else 0
        this.findViewById<FrameLayout>(R.id.mRoot).setMargins(3, 1, 3, margin)
    }
    // </editor-fold>
}
