/*
 * Lets the user choose a credit amount and installment count, either on two horizontal pickers or
 * with a typed amount and a list dialog, and shows a calculated offer before moving on to the
 * application. Data flows in a chain through the view model's single state stream. The campaign
 * interval answer sets the campaign code and bounds and asks for periods. The period answer fills
 * both pickers and starts a 1.5-second timer, and the calculation answer fills the offer rows and
 * enables the continue button. Every picker change or mode switch clears the current offer. As a
 * form component it can be prefilled through defaultValue with pre-approval JSON, and it reports
 * amount, campaign and period to the form.
 */
package com.symerex.passobank.Feature.Credit.view

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.symerex.passobank.R
import com.symerex.passobank.Feature.Core.Base.BaseFragment
import com.symerex.passobank.Feature.Core.Model.CreditCampaignIntervalListResponse
import com.symerex.passobank.Feature.Core.Model.CreditPreApplyCampaignList
import com.symerex.passobank.Feature.Core.Model.PeriodList
import com.symerex.passobank.Feature.Core.Model.PeriodListResponse
import com.symerex.passobank.Feature.Core.Model.State
import com.symerex.passobank.Feature.Core.Model.WebCreditCalculationRequest
import com.symerex.passobank.Feature.Core.Model.WebCreditPeriodRequest
import com.symerex.passobank.Feature.Core.Model.WebCreditPlanResponse
import com.symerex.passobank.Feature.Credit.holder.HorizontalPickerHolder
import com.symerex.passobank.Feature.Credit.model.Amount
import com.symerex.passobank.Feature.Credit.viewmodel.CreditApplicationViewModel
import com.symerex.passobank.Feature.FormEngine.entities.AdditionalInfo
import com.symerex.passobank.Feature.FormEngine.entities.MobileElementStyle
import com.symerex.passobank.Feature.FormEngine.entities.RegexItem
import com.symerex.passobank.Feature.FormEngine.enums.FormEventType
import com.symerex.passobank.Feature.FormEngine.interfaces.FormComponentEventListener
import com.symerex.passobank.Feature.FormEngine.interfaces.forcomponent.ComponentBaseInterface
import com.symerex.passobank.Feature.FormEngine.interfaces.forcomponent.ComponentCanAddCustomParameter
import com.symerex.passobank.UI.components.ABKeyValueTextView
import com.symerex.passobank.UI.components.ABListPickerDialog
import com.symerex.passobank.UI.components.ABMoneyInput
import com.symerex.passobank.UI.components.horizontal_picker.ABPickerListener
import com.symerex.passobank.UI.components.horizontal_picker.HorizontalPickerManager
import com.symerex.passobank.UI.core.extensions.clearAmount
import com.symerex.passobank.UI.core.extensions.convertToMoney
import com.symerex.passobank.UI.core.extensions.hideKeyboard
import com.symerex.passobank.UI.core.extensions.setClickListener
import com.symerex.passobank.UI.core.extensions.showKeyboard
import com.symerex.passobank.UI.utils.DialogUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

/**
 * Acts both as a fragment and as a form component: the form engine sets defaultValue or formValue
 * and reads generateComponentParameters, while both pickers call back through onScrolled and
 * onItemSelected.
 */
class CreditAmountAndInstallmentsFragment : BaseFragment(),
    ComponentCanAddCustomParameter,
    ComponentBaseInterface, ABPickerListener {
    override var formFieldName: String = ""
    override var regexItems: ArrayList<ArrayList<RegexItem>> = arrayListOf()
    /**
     * Only setValid changes this flag; nothing in this fragment sets it from the selections.
     */
    private var valid: Boolean = false
    override fun isValid() = valid
    override fun setValid(isValid: Boolean) {
        valid = isValid
    }
    override var componentEventListener: FormComponentEventListener? = null
    override var elementStyle: MobileElementStyle? = null
    private lateinit var viewModel: CreditApplicationViewModel
    private var webCreditPlanResponse: WebCreditPlanResponse? = null
    private lateinit var amountPickerManager: HorizontalPickerManager
    private lateinit var installCountPickerManager: HorizontalPickerManager
    /**
     * Inclusive bounds taken from the first campaign interval; until that answer arrives they stay
     * 0, so the range checks fail for any positive value.
     */
    private var maxAmount = 0
    private var minAmount = 0
    private var maxInstallCount = 0
    private var minInstallCount = 0
    /**
     * Key of the period chosen when the installment picker is first filled or the pickers are
     * shown again; if no period has key "36", no selection is made.
     */
    private var defaultInstallmentCount = "36"
    private var isCustomFieldsVisible = false
    /**
     * Setting this parses the JSON, prefills the selections and starts the calculation timer
     * before the raw string is stored.
     */
    override var defaultValue: String? = ""
        set(value) {
            //set value for initial or default attribute of form component
            parseData(value ?: "")
            field = value
        }

    override fun getLayoutResource(): Int = R.layout.fragment_credit_amount_and_installments

    override var placeholder: String? = ""
        set(value) {
            requireView().findViewById<TextView>(R.id.tvTitle)?.text = value

            field = value
        }

    private var campaignCode = ""
    private var selectedAmount = ""
    private var selectedInstallCount = ""

    private var paymentType = ""
    private var maxGracePeriod = ""

    private var installmentList: ArrayList<PeriodList> = arrayListOf()

    /**
     * Posts the calculation timer on the looper of the thread that constructs the fragment.
     */
    private val handler: Handler = Handler()

    /**
     * A single instance, so cancelTimer can remove it by identity; a new lambda posted each time
     * would not be removed by removeCallbacks(runnable).
     */
    private var runnable: Runnable = Runnable {
        calculateCredit()
    }

    /**
     * Reading always yields an empty string; writing goes through defaultValue and so prefills
     * exactly as defaultValue does.
     */
    override var formValue: String
        get() = ""
        set(value) {
            defaultValue = value
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Observed from onCreate with the fragment as owner, so the observer spans several views
        // and renderModel works on whichever view is current.
        viewModel = ViewModelProvider(this)[CreditApplicationViewModel::class.java]

        observeViewModel()
    }

    override fun initViewsOnViewCreated(view: View) {
        super.initViewsOnViewCreated(view)

        requireView().findViewById<ABMoneyInput>(R.id.customAmount).setAfterCommaEnabled(false)

        // Both pickers must exist before the interval request, because the period answer calls
        // insertAll on the two lateinit managers.
        initPickers()
        initCustomAmountViews()
        initClickListeners()
        getCreditCampaignIntervalList()

        // When the view is rebuilt in custom mode, the kept selections are written back into the
        // custom inputs.
        if (isCustomFieldsVisible) {
            requireView().findViewById<ABMoneyInput>(R.id.customAmount).text = selectedAmount
            requireView().findViewById<ABListPickerDialog>(R.id.customInstallCount).formValue = selectedInstallCount
        }

        updateCustomFieldsVisibility()
    }

    private fun initCustomAmountViews() {
        // Fills the installment dialog from installmentList, which is still empty on a first view
        // and is filled again when periods arrive.
        loadCustomInstallCount()

        initCustomAmountButtonClick()
        requireView().findViewById<ABListPickerDialog>(R.id.customInstallCount)
            .componentEventListener = object : FormComponentEventListener {

                override fun onComponentEventTriggered(
                    fieldName: String,
                    value: String,
                    eventType: FormEventType
                ) {
                    // In custom mode, a list choice is checked and, if in range, calculated at
                    // once without the timer.
                    if (isCustomFieldsVisible && value.isNotEmpty()) checkCustomFieldsValidity()
                }
            }

        requireView().findViewById<ABMoneyInput>(R.id.customAmount)
            .mTextInputEditText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(
                    view: TextView?,
                    actionId: Int,
                    event: KeyEvent?
                ): Boolean {
                    // Any editor action, not only Done, triggers the check; returning true
                    // consumes the action.
                    if (isCustomFieldsVisible) checkCustomFieldsValidity()
                    return true
                }
            })

    }

    private fun isCustomInstallCountInValidRange(): Boolean {

        if (selectedInstallCount.isEmpty()) {
            return false

        } else if (selectedInstallCount.toDouble() < minInstallCount || selectedInstallCount.toDouble() > maxInstallCount) {
            return false
        }
        return true
    }

    /**
     * Same inclusive rule as the installment check: with min 5000 and max 50000, "5000" passes and
     * "50001" fails.
     */
    private fun isCustomAmountInValidRange(): Boolean {
        if (selectedAmount.isEmpty()) {
            return false

        } else if (selectedAmount.toDouble() < minAmount || selectedAmount.toDouble() > maxAmount) {
            return false
        }
        return true
    }

    private fun initCustomAmountButtonClick() {
        requireView().findViewById<TextView>(R.id.tvCustomAmountAndInstallmentInput)
            .setClickListener {
                // Cancels, resets, flips the mode and cancels again. The second call drops any
                // calculation that the default selections made during the switch may have
                // scheduled through onItemSelected.
                cancelTimer()
                resetSelections()
                isCustomFieldsVisible = !isCustomFieldsVisible
                updateCustomFieldsVisibility()
                cancelTimer()
            }
    }

    /**
     * Back on the pickers, the keyboard is hidden and focus moves to the root before the defaults
     * 10000 and 36 are selected. The label always names the mode the user can switch to.
     */
    private fun updateCustomFieldsVisibility() {
        if (!isCustomFieldsVisible) {
            requireView().findViewById<ABMoneyInput>(R.id.customAmount).hideKeyboard()
            requireView().findViewById<LinearLayout>(R.id.creditRoot).requestFocus()
            requireView().findViewById<LinearLayout>(R.id.lyCustomAmount).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.lyPickers).visibility = View.VISIBLE
            selectDefaultAmount()
            selectDefaultInstallCount()
        } else {
            requireView().findViewById<LinearLayout>(R.id.lyPickers).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.lyCustomAmount).visibility = View.VISIBLE
            requireView().findViewById<ABMoneyInput>(R.id.customAmount).showKeyboard()
        }
        requireView().findViewById<TextView>(R.id.tvCustomAmountAndInstallmentInput).text =
            if (!isCustomFieldsVisible) context?.getString(R.string.enter_number_and_amount_of_installment)
            else getString(R.string.select_number_and_amount)
    }

    /**
     * Clears the offer and both custom inputs before each mode switch.
     */
    private fun resetSelections() {
        resetCurrentOffer()
        requireView().findViewById<ABMoneyInput>(R.id.customAmount).reset()
        requireView().findViewById<ABListPickerDialog>(R.id.customInstallCount).reset()
    }

    /**
     * Dropping the offer is what makes the continue button and the payment table ask for a new
     * calculation; the four rows are blanked to match.
     */
    private fun resetCurrentOffer() {
        webCreditPlanResponse = null
        requireView().findViewById<ABKeyValueTextView>(R.id.tvAmountOfInstallment)?.value = ("")
        requireView().findViewById<ABKeyValueTextView>(R.id.tvNumberOfInstallments)?.value = ("")
        requireView().findViewById<ABKeyValueTextView>(R.id.tvTotalCredit)?.value = ("")
        requireView().findViewById<ABKeyValueTextView>(R.id.tvRate)?.value = ("")
    }

    private fun selectDefaultInstallCount() {
        for (period in installmentList) {
            if (period.key == defaultInstallmentCount) {
                installCountPickerManager.setSelectedItem(period)
                break
            }
        }
    }

    private fun selectDefaultAmount() {
        // The default amount is fixed at 10000, whatever the campaign bounds; whether it matches a
        // loaded item is up to the manager's setSelectedItem.
        val amount = Amount(10000.0.convertToMoney(), "10000")
        amountPickerManager.setSelectedItem(amount)
    }

    private fun reSelectAmountFromPicker() {
        // Rebuilds an Amount from the kept string, for example "15000" with its money text, for
        // the manager to match against the loaded list.
        val amount = Amount(selectedAmount.toDouble().convertToMoney(), selectedAmount)
        setSelectionPicker(amountPickerManager, amount)
    }

    private fun reSelectInstallCountFromPicker() {
        for (period in installmentList) {
            if (period.key == selectedInstallCount) {
                setSelectionPicker(installCountPickerManager, period)
                break
            }
        }
    }


    /**
     * The selection is posted 100 ms later on a fresh Handler, so cancelTimer does not remove it.
     */
    private fun setSelectionPicker(picker: HorizontalPickerManager, item: Any) {
        val handler = Handler()
        handler.postDelayed({ picker.setSelectedItem(item) }, 100)
    }


    /**
     * While a picker moves, the button is disabled and any pending calculation is dropped; the
     * next onItemSelected restarts the timer.
     */
    override fun onScrolled() {
        setButtonEnabled(false)
        cancelTimer()
    }

    /**
     * Picker events are ignored in custom mode. Otherwise the changed picker sets its own value
     * and the other picker's current item fills the other value, so both are current before the
     * timer restarts.
     */
    override fun onItemSelected(item: Any) {
        if (isCustomFieldsVisible) return
        when (item) {
            is Amount -> {
                selectedAmount = item.value
                setSelectedInstallCountFromCurrentItem()
            }
            is PeriodList -> {
                selectedInstallCount = item.key ?: ""
                setSelectedAmountFromCurrentItem()
            }
        }
        resetTimeForCalculation()
    }

    private fun setSelectedAmountFromCurrentItem() {
        val currentItem = amountPickerManager.getCurrentItem() as Amount

        selectedAmount = currentItem.value

    }

    private fun setSelectedInstallCountFromCurrentItem() {
        val currentItem = installCountPickerManager.getCurrentItem() as PeriodList
        selectedInstallCount = currentItem.key ?: ""

    }

    private fun initPickers() {
        // Both pickers share this item width from the dimension resources.
        var itemWidth =
            resources.getDimension(R.dimen.horizontal_picker_item_width).toInt()

        amountPickerManager = HorizontalPickerManager(
            requireContext(),
            requireView().findViewById(R.id.rvPickerAmounts),
            itemWidth
        )

        installCountPickerManager = HorizontalPickerManager(
            requireContext(),
            requireView().findViewById(R.id.rvPickerInstallments),
            itemWidth
        )

        amountPickerManager.addNewHolder(HorizontalPickerHolder::class.java)
        installCountPickerManager.addNewHolder(HorizontalPickerHolder::class.java)

        // This fragment listens to both pickers and tells them apart in onItemSelected by the item
        // type.
        amountPickerManager.setPickerListener(this)
        installCountPickerManager.setPickerListener(this)

        if (isCustomFieldsVisible) {
            requireView().findViewById<LinearLayout>(R.id.lyPickers).visibility = View.GONE
        }

    }

    /**
     * Also toggles whether the mode-switch label is clickable, so the mode cannot change while the
     * button is disabled.
     */
    internal fun setButtonEnabled(isEnabled: Boolean) {
        requireView().findViewById<AppCompatButton>(R.id.btnUseCredit).isEnabled = isEnabled
        requireView().findViewById<TextView>(R.id.tvCustomAmountAndInstallmentInput).isClickable = isEnabled
    }

    private fun initClickListeners() {
        requireView().findViewById<TextView>(R.id.tvInterestAndPaymentTable).setClickListener {
            if (!isRecyclerClickDisabled()) {
                disableRecyclerClickTemporarily()
                openPaymentPlan()
            }
        }

        // In custom mode nothing happens unless both inputs pass their own validation. In both
        // modes a missing offer opens the calculate-now dialog instead of navigating.
        requireView().findViewById<AppCompatButton>(R.id.btnUseCredit).setClickListener {
            if (isCustomFieldsVisible) {
                if (requireView().findViewById<ABMoneyInput>(R.id.customAmount)
                        .isValid() && requireView().findViewById<ABListPickerDialog>(R.id.customInstallCount)
                        .isValid()
                ) {
                    if (webCreditPlanResponse == null) {
                        showEmptyOfferError()
                    } else {
                        openApplicationEngine()
                    }
                }
            } else {
                if (webCreditPlanResponse == null) {
                    showEmptyOfferError()
                } else {
                    openApplicationEngine()
                }
            }
        }
    }

    private fun showEmptyOfferError() {
        // The positive button dismisses the dialog and calculates at once with the current
        // selections; the negative one only dismisses it.
        DialogUtils.showTwoButtonsDialog(context,
            "Belirtilen tutar ve taksit sayısı için hesaplama yapmanız gerekmektedir.",
            "Şimdi Hesapla",
            "İptal",
            DialogInterface.OnClickListener { dialog, which ->
                dialog.dismiss()
                calculateCredit()
            },
            DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
            }
        )
    }

    // timer
    private fun resetTimeForCalculation() {
        // Each call restarts the full 1500 ms wait, so a run of quick picker changes sends one
        // calculation, with the last values, 1.5 s after the last change.
        cancelTimer()
        setButtonEnabled(false)
        handler.postDelayed(runnable, 1500)
    }

    private fun cancelTimer() {
        handler.removeCallbacks(runnable)
    }

    /** A calculation still waiting for the timer needs the view; a new view loads and calculates again. */
    override fun onDestroyView() {
        cancelTimer()
        super.onDestroyView()
    }


    private fun getCreditCampaignIntervalList() {
        viewModel.getCreditCampaignIntervalList()
    }

    /**
     * Asks for the periods of the campaign set by the interval answer or by a prefill.
     */
    private fun getInstallmentCount() {
        val request = WebCreditPeriodRequest()
        request.campaignCode = campaignCode

        viewModel.getInstallmentCount(request)
    }

    private fun checkCustomFieldsValidity() {
        // Reads the raw inputs into the shared selections first, so they hold what the user
        // entered even when the check below fails.
        selectedAmount = requireView().findViewById<ABMoneyInput>(R.id.customAmount).formValue
        selectedInstallCount = requireView().findViewById<ABListPickerDialog>(R.id.customInstallCount).selectedCode

        if (requireView().findViewById<ABMoneyInput>(R.id.customAmount).isValid() && requireView().findViewById<ABListPickerDialog>(
                R.id.customInstallCount
            ).isValid()
        ) {
            // If either range fails, the same message listing the amount bounds is shown and the
            // offer is cleared.
            if (!isCustomAmountInValidRange() || !isCustomInstallCountInValidRange()) {
                val errorMessage =
                    "Kredi tutarı minimum ${minAmount.toDouble().convertToMoney()}, " +
                            "maksimum ${maxAmount.toDouble().convertToMoney()} olabilir. Lütfen kredi tutarını düzelterek yeniden deneyiniz."

                DialogUtils.handleError(context, errorMessage, true);
                resetCurrentOffer()
            } else {
                calculateCredit()
            }
        }
    }

    private fun calculateCredit() {
        val request = WebCreditCalculationRequest()
        request.campaignCode = campaignCode
        request.amount = selectedAmount
        request.installCount = selectedInstallCount
        // A single installment also sends the payment type and grace period taken from the first
        // campaign payment type; other counts leave them unset.
        if (selectedInstallCount == "1") {
            request.paymentType = paymentType
            request.paymentPeriod = maxGracePeriod
        }
        // The old offer is cleared before the request, so until the answer arrives the button and
        // the payment table treat the offer as missing.
        resetCurrentOffer()
        viewModel.calculateCredit(request)
    }

    private fun observeViewModel() {
        // Each success answer goes to renderModel, which tells the three answer types apart by
        // class.
        viewModel.state.observe(this, Observer {
            when (it) {
                is State.Loading -> showProgress()
                is State.Success<*> -> {
                    hideProgress()
                    renderModel(it.data)
                }
                is State.Error -> {
                    hideProgress()
                    // Errors only show the API error dialog; no field of the chain changes here.
                    DialogUtils.handleApiError(context, it.error)
                }
            }
        })
    }

    /**
     * Only the first campaign interval and the first payment type are read.
     */
    internal fun renderModel(model: Any?) {

        if (model is CreditCampaignIntervalListResponse) {
            val item = model.creditCampaignIntervalList!![0]
            campaignCode = item.campaignCode!!
            minAmount = item.minAmount!!.toInt()
            maxAmount = item.maxAmount!!.toInt()
            minInstallCount = item.minInstallCount!!.toInt()
            maxInstallCount = item.maxInstallCount!!.toInt()

            paymentType = model.creditCampaignPaymentTypeList!![0].paymentTypeCode ?: ""
            maxGracePeriod = model.creditCampaignPaymentTypeList!![0].maxGracePeriod ?: ""

            // Next link of the chain: the period request uses the campaign code just set.
            getInstallmentCount()
        }

        if (model is PeriodListResponse) {
            // The periods replace the ones of an earlier answer.
            installmentList.clear()
            installmentList.addAll(model.periodList!!)

            // Fills the installment picker, the custom list dialog and the amounts in steps of
            // 1000, then starts the timer so the first offer is calculated without user action.
            loadInstallmentPeriods()
            loadCustomInstallCount()

            loadAmounts(1000)

            resetTimeForCalculation()
        }

        if (model is WebCreditPlanResponse) {
            // Stores the offer for the continue button and the payment table. The installment
            // amount and rate come from the first plan row and the count from the number of rows;
            // for example, 36 rows show 36.
            webCreditPlanResponse = model
            requireView().findViewById<ABKeyValueTextView>(R.id.tvAmountOfInstallment)
                .value = (model.paymentPlanList!![0].installAmount!!.toDouble().convertToMoney())

            requireView().findViewById<ABKeyValueTextView>(R.id.tvNumberOfInstallments)
                .value = (model.paymentPlanList!!.size.toString())

            requireView().findViewById<ABKeyValueTextView>(R.id.tvTotalCredit)
                .value = (model.capital?.toDouble()?.convertToMoney())

            requireView().findViewById<ABKeyValueTextView>(R.id.tvRate)
                .value = ("% " + model.paymentPlanList!![0].interestRate)

            // Only a calculated offer enables the button and the mode switch again.
            setButtonEnabled(true)
        }
    }

    private fun loadCustomInstallCount() {
        var menuItems: ArrayList<AdditionalInfo> = arrayListOf()

        for (item in installmentList) {
            menuItems.add(AdditionalInfo(item.key, item.value))
        }

        // Clears before adding, so each period answer replaces the dialog items instead of
        // appending to them.
        requireView().findViewById<ABListPickerDialog>(R.id.customInstallCount).clearDataSet()

        requireView().findViewById<ABListPickerDialog>(R.id.customInstallCount)
            .setFormInitialValue(menuItems)

        // In custom mode the kept installment key is selected again in the refreshed list.
        if (isCustomFieldsVisible) {
            requireView().findViewById<ABListPickerDialog>(R.id.customInstallCount)
                .formValue = selectedInstallCount
        }
    }

    private fun loadInstallmentPeriods() {
        installCountPickerManager.insertAll(installmentList)
        if (selectedInstallCount == "") selectDefaultInstallCount()
        else reSelectInstallCountFromPicker()
    }

    private fun loadAmounts(increment: Int) {
        // Integer division drops a partial step: min 5000 and max 50000 give (45000 / 1000) + 1 =
        // 46 items, from 5000 to 50000. With max 50500 there are still 46 items and 50500 is not
        // listed, and a max below the min gives no items.
        val itemCount = ((maxAmount - minAmount) / increment) + 1

        var amountList: MutableList<Amount> = arrayListOf()

        for (i in 0 until itemCount) {
            val amount = minAmount + (increment * i)

            amountList.add(Amount(amount.toDouble().convertToMoney(), amount.toString()))
        }
        amountPickerManager.insertAll(amountList)
        // Without a kept amount the 10000 default is chosen; otherwise the prefilled or earlier
        // amount is selected again.
        if (selectedAmount == "") selectDefaultAmount()
        else reSelectAmountFromPicker()
    }

    private fun openPaymentPlan() {
        if (webCreditPlanResponse == null) {
            DialogUtils.handleError(
                context,
                getString(R.string.error_empty_credit_application_amount_or_installment)
            )
        } else {
            val bundle = Bundle()
            // The whole offer is passed as a Serializable under this key to the payment plan
            // screen.
            bundle.putSerializable("CREDIT_PAYMENT_PLAN_KEY", webCreditPlanResponse)
            navigationManager.nextFragment(R.id.action_to_payment_plan, bundle)
        }
    }

    private fun openApplicationEngine() {
        // Uses the same three kept values that generateComponentParameters reports.
        val data = navigationManager.getExtrasForCreditApplication(
            amount = selectedAmount,
            campaign = campaignCode,
            period = selectedInstallCount
        )

        navigationManager.nextFragment(R.id.action_to_applicationFragment, data)
    }

    private fun parseData(value: String) {
        // Expects a JSON array and uses only its first element; an empty string or an empty array
        // changes nothing.
        val listType = object : TypeToken<ArrayList<CreditPreApplyCampaignList?>?>() {}.type
        val items: ArrayList<CreditPreApplyCampaignList?>? = Gson().fromJson(value, listType)

        if (!items.isNullOrEmpty()) {
            val item = items[0]
            setFieldsFromPreApplyResponse(item!!)
        }
    }

    private fun setFieldsFromPreApplyResponse(item: CreditPreApplyCampaignList) {
        placeholder = item.headerTitle
        // The approved amount passes through clearAmount before it becomes the kept amount. A
        // missing amount leaves the field empty, so the 10000 default is picked when amounts load.
        selectedAmount = item.approvedAmount?.clearAmount() ?: ""
        selectedInstallCount = item.installCount ?: ""
        campaignCode = item.campaignCode ?: ""

        // Starts the timer so a prefilled offer gets calculated; a later period answer restarts it
        // with the same kept values.
        resetTimeForCalculation()
    }


    /**
     * Reports the kept selections under amount, campaign and period, whether or not an offer has
     * been calculated.
     */
    override fun generateComponentParameters(parameters: JsonObject) {
        parameters.addProperty("amount", selectedAmount)
        parameters.addProperty("campaign", campaignCode)
        parameters.addProperty("period", selectedInstallCount)
    }

    /**
     * Both are empty, so the form engine's reset and enable calls leave this component unchanged.
     */
    override fun reset() {}
    override fun setEnabled(value: Boolean) {}
}
