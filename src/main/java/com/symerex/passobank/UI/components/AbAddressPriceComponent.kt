/*
 * Shows a product's cost breakdown as a form component, with courier cost, system usage cost and
 * their total. The value arrives as JSON text: setting defaultValue copies it into formValue, and
 * each formValue assignment parses it into an ApplicationProduct and refreshes three key-value
 * rows in the inflated layout. isValid always returns true, and generateComponentParameters adds
 * nothing to the parameters.
 */
package com.symerex.passobank.UI.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.symerex.passobank.Feature.Core.Model.ApplicationProduct
import com.symerex.passobank.Feature.FormEngine.entities.MobileElementStyle
import com.symerex.passobank.Feature.FormEngine.entities.RegexItem
import com.symerex.passobank.Feature.FormEngine.interfaces.FormComponentEventListener
import com.symerex.passobank.Feature.FormEngine.interfaces.forcomponent.ComponentBaseInterface
import com.symerex.passobank.Feature.FormEngine.interfaces.forcomponent.ComponentCanAddCustomParameter
import com.symerex.passobank.R
import com.symerex.passobank.SKTGlobals
import com.symerex.passobank.UI.core.extensions.convertToMoney
import com.google.gson.Gson
import com.google.gson.JsonObject

class AbAddressPriceComponent : LinearLayout, ComponentBaseInterface, ComponentCanAddCustomParameter {


    override var regexItems: ArrayList<ArrayList<RegexItem>> = arrayListOf()
    override var placeholder: String? = ""
    override var formFieldName: String = ""
    override var defaultValue: String? = ""
        set(value) {
            field = value
            // A null default becomes an empty string, which initFromConfig treats as nothing to
            // display.
            this.formValue = value ?: ""
        }
    override var formValue: String = ""
        set(value) {
            field = value
            // The field is set first because initFromConfig reads formValue.
            initFromConfig()
        }
    override var elementStyle: MobileElementStyle? = null
    override var componentEventListener: FormComponentEventListener? = null

    override fun generateComponentParameters(parameters: JsonObject) {
    }

    override fun isValid() = true
    override fun setValid(isValid: Boolean) {}

    override fun reset() {

    }

    /**
     * Worked out in initFromConfig; stays 0.0 until a non-empty value is parsed, and an empty
     * value leaves the previous figure in place.
     */
    var systemUsageCost: Double = 0.0


    /**
     * Each constructor inflates the same layout into this view so the row lookups in
     * initFromConfig find their children.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.ab_address_price_component, this, true)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.ab_address_price_component, this, true)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.ab_address_price_component, this, true)
    }

    private fun initFromConfig() {
        if (formValue.isEmpty())
            return
        // Malformed JSON makes Gson throw here, out of the formValue setter.
        val product = Gson().fromJson<ApplicationProduct>(formValue, ApplicationProduct::class.java)
        val isVisaRequired = SKTGlobals.renewIsVisaRequired == "Y"
        // Missing amounts count as zero, e.g. amount 10.0 and loyaltyAmount 2.5 give 12.5, or 0.0
        // when the global flag is "Y".
        systemUsageCost = if (isVisaRequired) 0.0 else ((product.amount ?: 0.0)
                + (product.loyaltyAmount ?: 0.0))

        // A null deliveryAmount passes null to the courier row, while the total below counts it as
        // zero.
        findViewById<ABKeyValueTextView>(R.id.tvCourierCost).value = product.deliveryAmount?.convertToMoney()
        findViewById<ABKeyValueTextView>(R.id.tvSystemUsageCost).value = systemUsageCost.convertToMoney()
        // With deliveryAmount 5.0 and a usage cost of 12.5, the total row shows 17.5.
        findViewById<ABKeyValueTextView>(R.id.tvTotalCost).value = ((product.deliveryAmount ?: 0.0) + systemUsageCost).convertToMoney()
    }
}
