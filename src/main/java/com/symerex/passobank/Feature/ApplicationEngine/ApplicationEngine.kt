/*
 * Runs a multi-step, server-defined form flow. Each step is requested through
 * ApplicationViewModel, and its state LiveData reports loading, success or error back here;
 * successful results are dispatched by their response type. A step response sets the current step,
 * updates the toolbar and SDK result parameters, and then either triggers another service call or
 * hands its fields to FormGenerator, which draws them once the container's height (and the
 * header's) is known. FormGenerator calls back through the step, fetch and init-data interfaces to
 * advance, repeat a step, load field data and read accumulated init data. initViewModel must run
 * and formHostInterface must be set before initApplication, which dereferences the host with !!.
 */
package com.symerex.passobank.Feature.ApplicationEngine

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.symerex.passobank.Feature.ApplicationEngine.viewmodel.ApplicationViewModel
import com.symerex.passobank.Feature.Core.Enums.ActionType
import com.symerex.passobank.Feature.Core.Enums.ApplicationType
import com.symerex.passobank.Feature.Core.Enums.SDKResultParameter
import com.symerex.passobank.Feature.Core.Model.State
import com.symerex.passobank.Feature.Core.Utils.AnalyticsLogHelper
import com.symerex.passobank.Feature.Core.interfaces.SDKResultParameterListener
import com.symerex.passobank.Feature.FormEngine.FormGenerator
import com.symerex.passobank.Feature.FormEngine.entities.ApplicationEngineResponse
import com.symerex.passobank.Feature.FormEngine.entities.DynamicDataResponse
import com.symerex.passobank.Feature.FormEngine.entities.FormAdditionalDataResponse
import com.symerex.passobank.Feature.FormEngine.entities.FormField
import com.symerex.passobank.Feature.FormEngine.entities.Step
import com.symerex.passobank.Feature.FormEngine.enums.FormElementType
import com.symerex.passobank.Feature.FormEngine.enums.FormStepType
import com.symerex.passobank.Feature.FormEngine.enums.FormType
import com.symerex.passobank.Feature.FormEngine.interfaces.FormFetchDataListener
import com.symerex.passobank.Feature.FormEngine.interfaces.FormHostInterface
import com.symerex.passobank.Feature.FormEngine.interfaces.FormStepListener
import com.symerex.passobank.Feature.FormEngine.interfaces.InitDataController
import com.symerex.passobank.Network.Client.Enums.ErrorAction
import com.symerex.passobank.Network.Client.Models.Errors.ApiError
import com.symerex.passobank.PassoBank
import com.symerex.passobank.R
import com.symerex.passobank.UI.components.ABSwitchDialog
import com.symerex.passobank.UI.core.extensions.showInBrowser
import com.symerex.passobank.UI.utils.DialogUtils
import com.google.gson.JsonObject

/**
 * Acts as FormGenerator's step, fetch and init-data listener, so every generator callback lands in
 * this class. Views are drawn into containerView, and form titles go into formHeaderView.
 */
class ApplicationEngine(
    private val context: Context,
    private val applicationType: ApplicationType,
    private val containerView: ViewGroup,
    private val formHeaderView: AppCompatTextView
) : FormStepListener,
    FormFetchDataListener,
    InitDataController {

    private var formGenerator: FormGenerator = FormGenerator(context)
    var formHostInterface: FormHostInterface? = null
    private var applicationViewModel: ApplicationViewModel? = null
    /**
     * Snapshot of the most recent step request, kept so repeatLastStep can send it again
     * unchanged.
     */
    private var lastRequest: ApplicationRequest? = null
    private var currentStep: Step? = null
    /**
     * nextStep value taken from the latest successful step response and sent with every step
     * request; it starts empty.
     */
    private var nextStep: String = ""

    /**
     * Kept across responses and only overwritten when a response carries a new value; once
     * non-empty, it is reported to the SDK listener after every later step response.
     */
    var hashedOtpId: String = ""

    /**
     * Accumulates initData from all step responses, and later keys overwrite earlier ones. It
     * feeds the form header prefix and CALL_SERVICE parameters, and getInitData hands out this
     * same map instance.
     */
    val initDataMap = hashMapOf<String, String>()

    /**
     * Registers this engine before any form is generated, so callbacks from the first form already
     * reach it.
     */
    init {
        formGenerator.setStepListener(this)
        formGenerator.setFetchDataListener(this)
        formGenerator.setInitDataController(this)
    }

    /**
     * The observer is bound to owner's lifecycle, so state updates stop when the owner is
     * destroyed. Loading shows progress, Success hides it and dispatches the data, and Error hides
     * it and shows the error.
     */
    fun initViewModel(owner: LifecycleOwner, viewModel: ApplicationViewModel) {
        this.applicationViewModel = viewModel
        this.applicationViewModel?.type = applicationType

        this.applicationViewModel?.state?.observe(owner, Observer {
            when (it) {
                is State.Loading -> formHostInterface?.showProgress()
                is State.Success<*> -> {
                    formHostInterface?.hideProgress()
                    handleResponse(it.data!!)
                }
                is State.Error -> {
                    formHostInterface?.hideProgress()
                    handleError(it.error)
                }
            }
        })
    }

    fun initApplication(initUrl: String, body: JsonObject = JsonObject()) {
        // The host is given to the generator here, so formHostInterface must be assigned before
        // this call.
        formGenerator.setHostInterface(formHostInterface!!)
        getStepData(initUrl, body)
    }

    /**
     * Only POST_FORM steps (which post body to the step's command) and the three close types
     * (which close with finishActivity true) do anything. A null step, a null type or any other
     * type is ignored.
     */
    override fun goNextStep(body: JsonObject) {
        applicationViewModel!!.state.value
        if (currentStep == null) {
            return
        }
        if (currentStep?.type == null) {
            return
        }
        when (currentStep?.type) {
            FormStepType.POST_FORM.value -> {
                currentStep?.command?.let {
                    getStepData(it, body)
                }
            }
            FormStepType.CLOSE.value, FormStepType.CLOSE_SUCCESS.value, FormStepType.CLOSE_ERROR.value -> {
                endApplication(true)
            }
            else -> {
            }
        }
    }

    /**
     * nextStep is restored first because getStepData reads the field, so the replay records and
     * sends the same value as the original request.
     */
    override fun repeatLastStep() {
        lastRequest?.let {
            nextStep = it.nextStep
            getStepData(it.url, it.body)
        }
    }

    /**
     * The request is recorded before sending. If no view model was set, it is still recorded but
     * nothing is sent.
     */
    private fun getStepData(url: String, body: JsonObject = JsonObject()) {
        lastRequest = ApplicationRequest(url, body, nextStep)
        applicationViewModel?.getStepData(url, body, nextStep)
    }

    override fun fetchData(
        url: String,
        parameterName: String,
        parameterValue: String,
        fieldName: String,
        binderKey: String?
    ) {
        val additionalParams: HashMap<String, String> = hashMapOf()
        // The map always holds exactly one entry, under the binder's parameter name.
        additionalParams[parameterName] = parameterValue
        applicationViewModel?.fetchData(
            url = url,
            map = additionalParams,
            fieldName = fieldName,
            binderKey = binderKey
        )
    }

    /**
     * Passes straight to the view model; the result comes back as a DynamicDataResponse through
     * the state observer.
     */
    override fun getDynamicData(url: String, parameterValue: String, fieldName: String) {
        applicationViewModel?.getDynamicData(url, parameterValue, fieldName)
    }

    /**
     * The three response types are checked independently; only ApplicationEngineResponse changes
     * the current step.
     */
    private fun handleResponse(response: Any) {
        if (response is ApplicationEngineResponse) {
            // Error responses leave currentStep and nextStep as they were, so repeatLastStep still
            // replays the failing request.
            if (response.isError) {
                checkStepError(response)
                return
            }
            // A response without a step is raised as a Break error, which closes the application
            // when the dialog is dismissed.
            if (response.step == null) {
                handleError(ApiError.createErrorFromString("Beklenmeyen bir hata oluştu.Lütfen daha sonra tekrar deneyiniz.", "0", ErrorAction.Break))
                return
            }
            currentStep = response.step
            nextStep = response.nextStep.toString()
            formHostInterface?.updateToolbarTitle(response.step?.name ?: "")
            // Must follow the currentStep assignment, because updateStatusBar reads the new step's
            // type.
            updateStatusBar()
            response.hashedOtpID?.let {
                hashedOtpId = it
            }
            if(hashedOtpId.isNotEmpty()) {
                setSDKResultParameter(SDKResultParameter.HashedOtpId, hashedOtpId)
            }
            response.applicationNumber?.let {
                applicationViewModel?.applicationNo = it
            }
            response.info?.let {
                if (it.isNotEmpty()) {
                    ABSwitchDialog(this.context, it).show()
                }
            }

            // The unfinished-application dialog takes precedence, and this response's form fields
            // are not drawn.
            if (response.hasNotCompletedApplication == true) {
                showUnfinishedApplicationDialog(response)
                return
            }

            // With no fields, a CALL_SERVICE step immediately requests its command with an empty
            // body. Any other step clears the container and raises a Break error.
            if (response.formFields == null) {
                if (currentStep!!.type == FormStepType.CALL_SERVICE.value) {
                    getStepData(currentStep!!.command ?: "")
                } else {
                    containerView.removeAllViews()
                    containerView.invalidate()
                    handleError(ApiError.createErrorFromString("Beklenmeyen bir hata oluştu.Lütfen daha sonra tekrar deneyiniz.", "0", ErrorAction.Break))
                }
            } else {
                response.formFields?.let {
                    var formHeader: String? = null
                    var initDataKey: String = ""
                    // If several FORM_HEADER fields exist, the last one wins. Within a field,
                    // title overrides defaultValue because it is checked second.
                    it.forEach { field ->
                        if (field.mobilElement == FormElementType.OBSALIO_EVENT.value) {
                            if (applicationType == ApplicationType.KDH) {
                                AnalyticsLogHelper.logMobileWebKdhKullanimEvent()
                            } else if (applicationType == ApplicationType.CREDIT) {
                                AnalyticsLogHelper.logMobileWebCrediKullanimEvent()
                            }
                        }
                        if (field.mobilElement == FormElementType.INITIAL_MESSAGE.value) {
                            field.defaultValue?.let { message -> showInitialMessage(message) }
                        }
                        if (field.mobilElement == FormElementType.FORM_HEADER.value) {
                            if (field.defaultValue != null) {
                                formHeader = field.defaultValue
                                initDataKey = field.name ?: ""
                            }
                            if (field.title != null) {
                                formHeader = field.title
                                initDataKey = field.name ?: ""
                            }
                        }
                    }
                    
                    // The prefix comes from configData first, then initDataMap. Because initData
                    // from this response is merged only further down, initDataMap holds values
                    // from earlier responses here. Example: header field name "x", title
                    // "Welcome", configData {"x": " Ali "} gives "Ali Welcome".
                    if (formHeader != null) {
                        if (response.configData != null && response.configData!!.containsKey(initDataKey)) {
                            formHeader = "${response.configData!![initDataKey]?.trim()} $formHeader"
                        } else {
                            if (initDataMap.containsKey(initDataKey)) {
                                formHeader = "${initDataMap[initDataKey]?.trim()} $formHeader"
                            }
                        }
                    }

                    // ACCORDION is the default, and it stays so when formType is absent or matches
                    // neither known value.
                    formGenerator.formType = FormType.ACCORDION
                    response.formType?.let { formType ->
                        if (formType == FormType.ACCORDION.value) {
                            formGenerator.formType = FormType.ACCORDION
                        } else if (formType == FormType.HORIZONTAL.value) {
                            formGenerator.formType = FormType.HORIZONTAL
                        }
                    }

                    response.initData?.let { initData ->
                        initDataMap.putAll(initData)
                    }
                    generateForm(it, response.configData, formHeader)
                }
            }
        }
        // Result of fetchData; the generator fills the named field's options from dataList.
        if (response is FormAdditionalDataResponse) {
            formGenerator.loadDataOnFetchResponse(response.fieldName, response.dataList, response.jsonResponse)
        }
        if (response is DynamicDataResponse) {
            formGenerator.loadDataOnDynamicResponse(response.fieldName, response.response)
        }
    }

    /**
     * Both buttons restart the fixed init request. The second also sends the unfinished
     * application's number with CancelApplication true, and a null number is sent as an empty
     * string.
     */
    private fun showUnfinishedApplicationDialog(response: ApplicationEngineResponse) {
        val passoContext = PassoBank.PassoContext()
        passoContext.actionType = ActionType.PassoligApplication
        passoContext.context = context
        PassoBank.getInstance().showUnfinishedApplicationDialog(
            passoContext,
            response,
            DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
                initApplication("application/initapplication/PassoligApplication")

            },
            DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
                val body = JsonObject()
                body.addProperty("ApplicationNo", response.applicationNumber ?: "")
                body.addProperty("CancelApplication", true)
                initApplication("application/initapplication/PassoligApplication", body)
            }
        )
    }


    /**
     * Every close type hides the close button, and only CLOSE_SUCCESS also reports Success "True"
     * to the SDK listener. CLOSE_ERROR uses a drawable, while CLOSE and non-close steps use a
     * color resource.
     */
    private fun updateStatusBar() {
        when (currentStep?.type) {
            FormStepType.CLOSE_SUCCESS.value -> {
                formHostInterface?.setToolbarBgDrawable(R.drawable.process_success_toolbar_bg)
                formHostInterface?.setCloseButtonVisibility(false)
                setSDKResultParameter(SDKResultParameter.Success, "True")
            }
            FormStepType.CLOSE_ERROR.value -> {
                formHostInterface?.setToolbarBgDrawable(R.drawable.progress_default_red)
                formHostInterface?.setCloseButtonVisibility(false)
            }
            FormStepType.CLOSE.value -> {
                formHostInterface?.setToolbarBgDrawable(R.color.toolbar_color)
                formHostInterface?.setCloseButtonVisibility(false)
            }
            else -> {
                formHostInterface?.setToolbarBgDrawable(R.color.toolbar_color)
                formHostInterface?.setCloseButtonVisibility(true)
            }
        }
    }

    /**
     * Parameters are delivered only when the context implements SDKResultParameterListener;
     * otherwise they are silently dropped.
     */
    private fun setSDKResultParameter(parameter: SDKResultParameter, value: String) {
        if (context is SDKResultParameterListener) {
            context.setParameter(parameter, value)
        }
    }

    /**
     * For CALL_SERVICE steps nothing is drawn. Instead, PARAMETER fields become a request body and
     * the step's command is called at once.
     */
    private fun generateForm(fields: Collection<FormField>, configData: HashMap<String, String>?, formHeader: String?) {
        containerView.removeAllViews()
        if (currentStep?.type == FormStepType.CALL_SERVICE.value) {
            val body = JsonObject()
            fields.forEach {
                // Later addProperty calls overwrite earlier ones, so configData beats initDataMap,
                // which beats defaultValue. Example: defaultValue "1", initDataMap "2" and
                // configData "3" for the same name send "3" under dataName.
                if (it.mobilElement == FormElementType.PARAMETER.value) {
                    if (it.defaultValue != null) {
                        body.addProperty(it.dataName, it.defaultValue)
                    }
                    if (initDataMap.containsKey(it.name)) {
                        body.addProperty(it.dataName, initDataMap[it.name])
                    }
                    if (configData != null && configData.containsKey(it.name)) {
                        body.addProperty(it.dataName, configData[it.name])
                    }
                }
            }
            getStepData(currentStep!!.command ?: "", body)
        } else {
            checkContainerHeight(fields, configData, formHeader)
        }
        // Redraws the container after its children were removed, even when a service call replaced
        // drawing.
        containerView.invalidate()
    }

    private fun showInitialMessage(message: String) {
        DialogUtils.showMessage(context, message, true)
    }

    /**
     * The header stays GONE unless formHeader is non-empty, and its visibility decides whether
     * checkFormHeaderHeight waits for the header's layout.
     */
    private fun checkContainerHeight(fields: Collection<FormField>, configData: HashMap<String, String>?, formHeader: String?) {
        formHeaderView.visibility = View.GONE
        if (!formHeader.isNullOrEmpty()) {
            formHeaderView.text = formHeader
            formHeaderView.visibility = View.VISIBLE
        }

        // The generator is given the container height, so drawing waits until layout has produced
        // a positive height. The listener removes itself after its first callback, so it draws
        // only once.
        if (containerView.height > 0) {
            checkFormHeaderHeight(fields, configData)
            return
        } else {
            containerView.viewTreeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    checkFormHeaderHeight(fields, configData)
                    containerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })
        }
    }

    /**
     * A visible header must also be measured, because its height is passed to the generator; a
     * GONE header draws immediately.
     */
    private fun checkFormHeaderHeight(fields: Collection<FormField>, configData: HashMap<String, String>?) {
        if (formHeaderView.visibility == View.GONE) {
            drawForm(fields, configData)
        } else {
            if (formHeaderView.height > 0) {
                drawForm(fields, configData)
                return
            } else {
                formHeaderView.viewTreeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        drawForm(fields, configData)
                        formHeaderView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                })
            }
        }
    }

    /**
     * A GONE header is passed as height 0, so the generator can use the full container height.
     */
    private fun drawForm(fields: Collection<FormField>, configData: HashMap<String, String>?) {
        containerView.addView(
            formGenerator.generateForm(
                fields,
                configData ?: hashMapOf(),
                containerView.height,
                if (formHeaderView.visibility == View.GONE) 0 else formHeaderView.height
            )
        )
    }

    /**
     * For "-1", an empty container means nothing is on screen, so the error is Break and closes
     * the flow; otherwise it is UnExpected and the user stays on the current form.
     * "ProductNotFound" offers a two-button dialog: the first button opens a web page and ends,
     * and the second just ends. Other codes become UnExpected errors.
     */
    private fun checkStepError(response: ApplicationEngineResponse) {
        when (response.responseCode) {
            "-1" -> {
                val error = createErrorFromResponse(response, if (containerView.childCount > 0) ErrorAction.UnExpected else ErrorAction.Break)
                handleError(error)
                return
            }
            "ProductNotFound" -> {
                DialogUtils.showTwoButtonsDialog(
                    context,
                    response.responseMessage ?: "",
                    "Webden Başvur",
                    "İptal",
                    DialogInterface.OnClickListener { dialog, _ ->
                        dialog.dismiss()
                        "https://www.webapply.example/".showInBrowser(context)
                        endApplication()
                    },
                    DialogInterface.OnClickListener { dialog, _ ->
                        dialog.dismiss()
                        endApplication()
                    })
            }
            else -> {
                handleError(createErrorFromResponse(response))
            }
        }
    }

    /**
     * A missing responseCode becomes "0", and the action defaults to UnExpected.
     */
    private fun createErrorFromResponse(response: ApplicationEngineResponse, action: ErrorAction = ErrorAction.UnExpected): ApiError {
        return ApiError.createErrorFromString(response.responseMessage, response.responseCode ?: "0", action)
    }

    /**
     * The first section is focused even for a null error. A dialog appears only for a non-null
     * error, and only Break closes the application, after dismissal.
     */
    private fun handleError(error: ApiError?) {
        formGenerator.focusOnFirstSection()

        error?.let {
            DialogUtils.showDialog(
                context,
                it.error.errorMessage
            ) {
                // A breaking error closes the application once the dialog is dismissed
                if (it.error.errorAction == ErrorAction.Break) {
                    endApplication()
                }
            }
        }
    }

    /**
     * Defaults to false; only close-type steps reached through goNextStep pass true.
     */
    private fun endApplication(finishActivity: Boolean = false) {
        formHostInterface?.closeApplication(finishActivity)
    }

    override fun getInitData(): HashMap<String, String> {
        return initDataMap
    }

    /**
     * Immutable record of one step request (url, body and the nextStep sent with it) used for
     * replay.
     */
    private data class ApplicationRequest(
        val url: String,
        val body: JsonObject,
        val nextStep: String
    )

}
