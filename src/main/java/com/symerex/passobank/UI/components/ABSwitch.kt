package com.symerex.passobank.UI.components

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import com.symerex.passobank.Feature.FormEngine.entities.MobileElementStyle
import com.symerex.passobank.Feature.FormEngine.entities.RegexItem
import com.symerex.passobank.Feature.FormEngine.enums.FormEventType
import com.symerex.passobank.Feature.FormEngine.interfaces.FormComponentEventListener
import com.symerex.passobank.Feature.FormEngine.interfaces.forcomponent.ComponentBaseInterface
import com.symerex.passobank.UI.core.extensions.runAsRegex

/**
 * A yes/no form field (element "checkbox"): its title beside a switch. Its form value is "true" or
 * "false"; a change raises CHECK. It is valid when its value meets one of its validators' rule lists.
 */
class ABSwitch @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs), ComponentBaseInterface {
    private val title = TextView(context)
    private val switchView = SwitchCompat(context)

    override var elementStyle: MobileElementStyle? = null
    override var formFieldName: String = ""
    override var regexItems: ArrayList<ArrayList<RegexItem>> = arrayListOf()
    override var componentEventListener: FormComponentEventListener? = null
    override var formValue: String
        get() = getCheck().toString()
        set(value) = setCheck(value.equals("true", true))
    override var placeholder: String?
        get() = title.text.toString()
        set(value) { title.text = value }
    override var defaultValue: String? = ""
        set(value) {
            field = value
            formValue = value ?: ""
        }

    init {
        orientation = HORIZONTAL
        addView(title, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(switchView)
        switchView.setOnCheckedChangeListener { _, _ ->
            componentEventListener?.onComponentEventTriggered(formFieldName, formValue, FormEventType.CHECK)
        }
    }

    fun getCheck() = switchView.isChecked

    fun setCheck(check: Boolean) {
        switchView.isChecked = check
    }

    override fun reset() {
        formValue = defaultValue ?: ""
    }

    override fun isValid(): Boolean {
        if (regexItems.isEmpty() || regexItems.any { rules -> rules.all { it.regex?.runAsRegex(formValue) != false } }) return true
        Toast.makeText(context, regexItems.first().firstOrNull()?.errorMessage ?: "", Toast.LENGTH_LONG).show()
        return false
    }

    override fun setValid(isValid: Boolean) {}
}
