/*
 * A form component that takes a JSON array of pre-approved credit offers through defaultValue,
 * shows the offer with the largest approved amount as the main offer and lists the others as
 * secondary cards that can be swapped in. Setting formValue or defaultValue parses the JSON,
 * copies the main offer into private fields and redraws the screen. Tapping the payment table
 * either navigates with a cached plan or asks the view model for one; the observed state then
 * caches that plan and navigates. The main button checks an optional prompt switch before moving
 * to the next form step, and generateComponentParameters writes the main offer's fields into the
 * form request.
 */
package com.symerex.passobank.UI.components

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.LifecycleOwner
import com.symerex.passobank.Feature.Core.Model.CreditPreApplyCampaignList
import com.symerex.passobank.Feature.Core.Model.State
import com.symerex.passobank.Feature.Core.Model.WebCreditCalculationRequest
import com.symerex.passobank.Feature.Core.Model.WebCreditPlanResponse
import com.symerex.passobank.Feature.Credit.viewmodel.CreditApplicationViewModel
import com.symerex.passobank.Feature.FormEngine.entities.MobileElementStyle
import com.symerex.passobank.Feature.FormEngine.entities.RegexItem
import com.symerex.passobank.Feature.FormEngine.interfaces.FormComponentEventListener
import com.symerex.passobank.Feature.FormEngine.interfaces.FormHostInterface
import com.symerex.passobank.Feature.FormEngine.interfaces.FormStepListener
import com.symerex.passobank.Feature.FormEngine.interfaces.NavigationListener
import com.symerex.passobank.Feature.FormEngine.interfaces.forcomponent.ComponentBaseInterface
import com.symerex.passobank.Feature.FormEngine.interfaces.forcomponent.ComponentCanAddCustomParameter
import com.symerex.passobank.Feature.FormEngine.interfaces.forcomponent.ComponentCanForwardStep
import com.symerex.passobank.Feature.FormEngine.interfaces.forcomponent.ComponentCanNavigate
import com.symerex.passobank.R
import com.symerex.passobank.UI.core.extensions.convertToMoney
import com.symerex.passobank.UI.core.extensions.clearAmount
import com.symerex.passobank.UI.core.extensions.setClickListener
import com.symerex.passobank.UI.utils.DialogUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

/**
 * The constructor needs the view model, lifecycle owner and host, so instances are built in code,
 * and each instance registers its own observer in init.
 */
class ABCreditAmountFixed @JvmOverloads constructor(
    context: Context,
    private val viewModel: CreditApplicationViewModel,
    private val owner: LifecycleOwner,
    private val hostInterface: FormHostInterface,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), ComponentCanAddCustomParameter,
    ComponentBaseInterface, ComponentCanForwardStep, ComponentCanNavigate, View.OnClickListener {

    private fun observeViewModel() {
        // Each Success goes to renderModel, and each Loading or Error toggles the host's progress
        // indicator.
        viewModel.state.observe(owner) { resource ->
            when (resource) {
                is State.Loading -> hostInterface.showProgress()
                is State.Success<*> -> {
                    hostInterface.hideProgress()
                    // The data is force-unwrapped, so a Success with null data throws, and
                    // renderModel only acts on a WebCreditPlanResponse.
                    renderModel(resource.data!!)
                }
                is State.Error -> {
                    hostInterface.hideProgress()
                    DialogUtils.handleApiError(context, resource.error)
                }
            }
        }
    }

    private fun renderModel(model: Any) {
        when (model) {
            is WebCreditPlanResponse -> {
                // The plan is cached so that later taps on the payment table navigate without a
                // new request, until setFieldsFromPreApplyResponse clears it.
                webCreditPlanResponse = model
                openPaymentPlan()
            }
        }
    }

    /**
     * This is the payment table click. With a cached plan it navigates at once; otherwise
     * calculateCredit starts a request, and the observer navigates when the result arrives.
     */
    override fun onClick(v: View?) {
        webCreditPlanResponse?.let {
            openPaymentPlan()
        } ?: calculateCredit()
    }

    override var formFieldName = ""
    override var elementStyle: MobileElementStyle? = null
    override var formStepListener: FormStepListener? = null
    override fun reset() {
    }

    /**
     * This component never fails validation and ignores regexItems.
     */
    override fun isValid() = true
    override fun setValid(isValid: Boolean) {}

    /**
     * The values come from the current main offer. For a single installment (period "1") the grace
     * period is also sent, as PaymentInstallCount.
     */
    override fun generateComponentParameters(parameters: JsonObject) {
        parameters.addProperty("amount", amount.clearAmount())
        parameters.addProperty("campaignCode", campaign)
        parameters.addProperty("installCount", period)
        parameters.addProperty("paymentType", paymentType)
        if (period == "1") {
            parameters.addProperty("PaymentInstallCount", maxGracePeriod)
        }
    }

    /**
     * Reads always return an empty string, and writes go to defaultValue, so the value the form
     * engine sets is treated as the offer JSON.
     */
    override var formValue: String
        get() = ""
        set(value) {
            defaultValue = value
        }

    override var defaultValue: String? = ""
        set(value) {
            // Parsing runs before the field is stored, so if Gson throws on malformed JSON, the
            // old value stays. An empty string makes Gson return null, and nothing is drawn.
            parseData(value?:"")
            field = value
        }

    override var placeholder: String? = ""
        set(value) {
            // This title is overwritten by the main offer's headerTitle whenever drawScreen runs.
            tvTitle.text = value
            field = value
        }

    override var regexItems: ArrayList<ArrayList<RegexItem>> = arrayListOf()

    override var componentEventListener: FormComponentEventListener? = null

    override var navigationListener: NavigationListener? = null

    /**
     * These hold the current main offer's values as strings, with the amount's separators already
     * cleared; calculateCredit and generateComponentParameters read them.
     */
    private var paymentType = ""
    private var amount = ""
    private var period = ""
    private var campaign = ""
    private var maxGracePeriod = ""

    private var mainOffer: CreditPreApplyCampaignList? = null
    private var secondaryOffers: ArrayList<CreditPreApplyCampaignList> = arrayListOf()
    private var webCreditPlanResponse: WebCreditPlanResponse? = null

    private lateinit var offerHolder: LinearLayout
    private lateinit var tvTitle: TextView
    private lateinit var tvCreditAmount: ABKeyValueTextView
    private lateinit var tvInstallCount: ABKeyValueTextView
    private lateinit var tvMonthlyInstallAmount: ABKeyValueTextView
    private lateinit var tvRate: ABKeyValueTextView
    private lateinit var paymentTable: TextView

    init {
        // The layout is attached to this LinearLayout, which lets the findViewById calls below and
        // later ones find its children.
        LayoutInflater.from(context).inflate(R.layout.ab_credit_amount_fixed_component, this, true)
        offerHolder = findViewById(R.id.credit_offer_holder)
        tvTitle = findViewById(R.id.tvTitle)
        tvCreditAmount = findViewById(R.id.tvTotalCredit)
        tvInstallCount = findViewById(R.id.tv_install_count)
        tvMonthlyInstallAmount = findViewById(R.id.tv_install_amount)
        tvRate = findViewById(R.id.tv_rate)
        paymentTable = findViewById(R.id.tvInterestAndPaymentTable)

        paymentTable.setClickListener(this)

        findViewById<AppCompatButton>(R.id.btnUseCredit).setClickListener {
            selectOffer()
        }

        observeViewModel()
    }

    /**
     * The payment type and grace period are added only when period is "1", mirroring
     * generateComponentParameters.
     */
    private fun calculateCredit() {
        val request = WebCreditCalculationRequest().apply {
            this.campaignCode = campaign
            this.amount = this@ABCreditAmountFixed.amount
            this.installCount = period
            if (period == "1") {
                this.paymentType = this@ABCreditAmountFixed.paymentType
                this.paymentPeriod = maxGracePeriod
            }
        }
        viewModel.calculateCredit(request)
    }

    private fun openPaymentPlan() {
        val bundle = Bundle()
        // The destination reads the plan under this key.
        bundle.putSerializable("CREDIT_PAYMENT_PLAN_KEY", webCreditPlanResponse)
        // Nothing happens if no navigation listener has been set.
        navigationListener?.onNavigationRequired(R.id.action_to_payment_plan, bundle)
    }

    private fun parseData(value: String) {
        val offerListType = object : TypeToken<ArrayList<CreditPreApplyCampaignList>>() {}.type
        // JSON that is not an array of offers makes Gson throw here.
        val offers = Gson().fromJson<ArrayList<CreditPreApplyCampaignList>>(value, offerListType)

        if (offers != null && offers.isNotEmpty()) {
            generateOfferArray(offers)
            drawScreen()
        }
    }

    private fun generateOfferArray(offers: ArrayList<CreditPreApplyCampaignList>) {
        // Finds the offer with the largest approvedAmount; on a tie the earliest one wins because
        // the comparison is strict. Every approvedAmount must be non-null and, with its separators
        // cleared as setFieldsFromPreApplyResponse does, parse as a Double, or this throws.
        var index = 0
        // For approved amounts 5000, 12000 and 12000, maxIndex ends at 1, so the second offer is
        // main and the first and third become secondary.
        var maxIndex = 0
        mainOffer = offers[index]
        offers.forEach {
            if (it.approvedAmount!!.clearAmount().toDouble() > mainOffer!!.approvedAmount!!.clearAmount().toDouble()) {
                mainOffer = it
                maxIndex = index
            }
            index++
        }
        // Secondary offers are all parsed offers minus the main one, removed by position.
        secondaryOffers.clear()
        secondaryOffers.addAll(offers)
        // Removing by position rather than by equality keeps any other offer that equals the main
        // one.
        secondaryOffers.removeAt(maxIndex)
    }

    private fun drawScreen() {
        // mainOffer is non-null here, because drawScreen runs only after generateOfferArray or
        // after a swap has set it.
        setFieldsFromPreApplyResponse(mainOffer!!)
        // The old cards are cleared first so that redraws after a swap do not stack duplicates.
        offerHolder.removeAllViews()
        secondaryOffers.forEach {
            addSecondaryOffer(it)
        }
    }

    private fun addSecondaryOffer(secondaryOffer: CreditPreApplyCampaignList) {
        val infoText: String
        val btnText: String

        // Missing fields fall back to an empty amount, a period of "1" and an installment of "0"
        // in the card text.
        val secondaryAmount = secondaryOffer.approvedAmount ?: ""
        val secondaryPeriod = secondaryOffer.installCount ?: "1"
        val secondaryMonthlyInstallmentAmount = secondaryOffer.installAmount ?: "0"
        infoText =
            "$secondaryAmount TL tutarlı $secondaryPeriod ay taksit sayılı kredini ayda $secondaryMonthlyInstallmentAmount TL taksitle kullanabilirsin."
        btnText = "$secondaryAmount TL AL"

        val offerView =
            LayoutInflater.from(context).inflate(R.layout.credit_offer_secondary_view, offerHolder, false)
        offerView.findViewById<TextView>(R.id.tvTitle).text = secondaryOffer.headerTitle
        offerView.findViewById<TextView>(R.id.tvInfo).text = infoText
        offerView.findViewById<Button>(R.id.btnOther).apply {
            this.text = btnText
            this.setClickListener {
                // In a swap, the old main offer goes to the end of the secondary list and the
                // chosen offer is removed, so card order changes after each swap.
                secondaryOffers.add(mainOffer!!)
                mainOffer = secondaryOffer
                secondaryOffers.remove(secondaryOffer)
                drawScreen()
            }
        }
        offerHolder.addView(offerView)

        // This runs once per card added. With a single parsed offer no card is added, and the view
        // does not scroll.
        scrollToTop()
    }

    private fun scrollToTop() {
        // Only the ancestor exactly four levels up is checked; if it is not a ScrollView, nothing
        // scrolls.
        val rootScrollView = this.parent?.parent?.parent?.parent
        if (rootScrollView != null && rootScrollView is ScrollView) {
            rootScrollView.smoothScrollTo(0, 0)
        }
    }

    private fun setFieldsFromPreApplyResponse(item: CreditPreApplyCampaignList) {
        amount = item.approvedAmount?.clearAmount() ?: ""
        period = item.installCount ?: ""
        campaign = item.campaignCode ?: ""
        paymentType = item.paymentType ?: ""
        maxGracePeriod = item.maxGracePeriod ?: ""

        // The button shows the approved amount as received, without clearing.
        findViewById<AppCompatButton>(R.id.btnUseCredit).text =
            ((item.approvedAmount ?: "") + " TL'ni HEMEN AL")

        tvTitle.text = item.headerTitle
        tvCreditAmount.setValue(amount.toDouble().convertToMoney())
        tvInstallCount.setValue(period)
        // installAmount is parsed without clearAmount, unlike the credit amount.
        tvMonthlyInstallAmount.setValue(item.installAmount?.toDouble()?.convertToMoney())
        tvRate.setValue("% " + item.interestRate)

        // The switch is hidden first. If both flags are true, the card-upgraded text wins because
        // it is set last.
        findViewById<ABSwitch>(R.id.promptSwitch).visibility = View.GONE
        item.checkCardResult?.let {
            if (it.isDebitOffered == true) {
                findViewById<ABSwitch>(R.id.promptSwitch).placeholder =
                    context.getString(R.string.hint_is_debit_offered)
                findViewById<ABSwitch>(R.id.promptSwitch).visibility = View.VISIBLE
            }
            if (it.isCardUpgraded == true) {
                findViewById<ABSwitch>(R.id.promptSwitch).placeholder =
                    context.getString(R.string.hint_is_card_upgraded)
                findViewById<ABSwitch>(R.id.promptSwitch).visibility = View.VISIBLE
            }
        }

        // The cached plan belonged to the previous main offer, so it is dropped and the next table
        // tap recalculates.
        webCreditPlanResponse = null
    }

    private fun selectOffer() {
        // A visible switch must be checked. The error text is chosen by comparing the placeholder
        // with the debit-offered hint; any other placeholder gets the card-upgraded error.
        if (findViewById<ABSwitch>(R.id.promptSwitch).visibility == View.VISIBLE) {
            if (!findViewById<ABSwitch>(R.id.promptSwitch).getCheck()) {
                if (findViewById<ABSwitch>(R.id.promptSwitch).placeholder == context.getString(R.string.hint_is_debit_offered)) {
                    DialogUtils.handleError(
                        context,
                        context.getString(R.string.error_debit_offered),
                        true
                    )
                }else{
                    DialogUtils.handleError(
                        context,
                        context.getString(R.string.error_card_upgraded),
                        true
                    )
                }
                return
            }
        }
        // The form advances only when the switch is hidden or checked.
        formStepListener?.goNextStep()
    }
}
