package com.symerex.passobank.Feature.FormEngine.base.core

import com.symerex.passobank.Feature.FormEngine.entities.FormField
import com.symerex.passobank.Feature.FormEngine.entities.MobileElementStyle
import com.symerex.passobank.Feature.FormEngine.entities.RegexItem
import com.symerex.passobank.Feature.FormEngine.interfaces.forcomponent.ComponentBaseInterface
import com.symerex.passobank.Feature.FormEngine.interfaces.forcomponent.ComponentCanForwardStep
import com.symerex.passobank.Feature.FormEngine.interfaces.forcomponent.ComponentCanNavigate
import com.symerex.passobank.Feature.FormEngine.interfaces.forcomponent.ComponentCanShowProgress
import com.symerex.passobank.Feature.FormEngine.interfaces.forcomponent.ComponentHasFormInitData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.ArrayList

/** Handles everything related to view setup */

open class FormGeneratorViewManager : FormGeneratorEventManager() {
    /**
     * Steps run in this order: listeners first, then values set by setDataBinder and setValues,
     * then style, which setStyle applies last.
     */
    internal fun setCommonInitialization(formItem: FormField, view: ComponentBaseInterface) {
        setListeners(view)
        setRegex(formItem, view)
        setDataBinder(formItem, view)
        setValues(formItem, view)
        setStyle(formItem, view)
    }

    /** Set listeners to the view that implement ComponentBaseInterface */
    private fun setListeners(view: ComponentBaseInterface) {
        // Every component reports its events back to this manager.
        view.componentEventListener = this

        // Set listeners for can... interfaces
        if(view is ComponentCanNavigate) {
            // Left null when formHostInterface is null, so such a view gets no navigation
            // listener.
            view.navigationListener = formHostInterface?.getNavigationListener()
        }

        if(view is ComponentCanForwardStep) {
            view.formStepListener = this
        }

        if(view is ComponentCanShowProgress) {
            view.progressListener = this
        }
    }

    /** For each components regexItems property, add regex values to the created field */
    private fun setRegex(formItem: FormField, view: ComponentBaseInterface) {
        // Every validator's regex list is appended, so several validators add up on one view.
        // Malformed JSON is skipped without error.
        formItem.validators?.forEach { validator ->
            validator.getAndroidRegex()?.let { androidRegex ->
                try {
                    val regexList = Gson().fromJson<ArrayList<ArrayList<RegexItem>>>(androidRegex, object : TypeToken<ArrayList<ArrayList<RegexItem>>>() {}.type)
                    regexList?.let { view.regexItems.addAll(it) }
                } catch (e: Exception) {

                }
            }
        }
    }

    /** Set data binder for view to appropriate data source */
    private fun setDataBinder(formItem: FormField, view: ComponentBaseInterface) {
        // A "UseLocalData" binder with a non-empty key reads from initData and configData and
        // removes the value it uses. Any other binder fetches data only when ParentItem is null.
        formItem.dataBinder?.let { dataBinder ->
            dataBinder.mobileSdkBinder?.let { mobileSdkBinder ->
                /** if the data binder has "UseLocalData" is in mobile sdk binder and binder key is not null or empty */
                if(mobileSdkBinder == "UseLocalData" && !dataBinder.binderKey.isNullOrEmpty()) {
                    // If has initData get item from initData for bind to view
                    checkInitData(dataBinder.binderKey!!, view, forInitData = true, removeValue = true)

                    // If has configData get item from configData for bind to view
                    checkConfigData(dataBinder.binderKey!!, view, forInitData = true, removeValue = true)
                }
                else if(dataBinder.parentItem == null) {
                    // Fetch data for no dependency components
                    fetchDataFor(formItem.name ?: "", mobileSdkBinder, "", "", dataBinder.binderKey ?: "")
                }
            }
        }
    }

    /** Set name, placeholder and default values to the created field */
    private fun setValues(formItem: FormField, view: ComponentBaseInterface) {
        // An absent name becomes the empty string rather than null.
        view.formFieldName = formItem.name ?: ""

        formItem.title?.let { view.placeholder = it }

        // Set formInitData for inputTypes which implements ComponentHasFormInitData
        if(view is ComponentHasFormInitData) {
            // FormInitData is a JSON list of options, so it goes in as init data.
            formItem.formInitData?.let { setFormValue(view, it, forInitData = true) }
        }

        // Set default value for view
        formItem.defaultValue?.let { view.defaultValue = it  }

        // Set initData and configData items to their parent components
        formItem.name?.let {
            // Looked up by field name, with removeValue left at its default.
            checkInitData(it, view)
            checkConfigData(it, view)
        }
    }

    /** Set style for input View */
    private fun setStyle(formItem: FormField, view: ComponentBaseInterface) {
        // Set cssClass style
        if (!formItem.cssClass.isNullOrEmpty()) {
            // cssClass is applied first. A valid mobileElementStyle is applied after it and so
            // wins. Invalid JSON is ignored.
            try {
                Gson().fromJson(formItem.cssClass, MobileElementStyle::class.java)?.let { style ->
                    view.elementStyle = style
                }
            } catch (e: java.lang.Exception) {

            }
        }

        // Set mobileElementStyle style
        if (!formItem.mobileElementStyle.isNullOrEmpty()) {
            try {
                Gson().fromJson(formItem.mobileElementStyle, MobileElementStyle::class.java)?.let { style ->
                    view.elementStyle = style
                }
            } catch (e: java.lang.Exception) {

            }
        }
    }
}
