/*
 * Hosts a form-driven application flow inside a fragment. onCreate reads the launch arguments,
 * copies the card number, application number and cancel flag into an ApplicationViewModel, then
 * picks an init URL and toolbar title from the ApplicationType. When a view is created, the
 * layout's container and header views are handed to an ApplicationEngine. The engine is built only
 * once per fragment instance, seeded with optional init data and the hashed OTP id, bound to the
 * view model, and started with the init URL and JSON body. Because the engine keeps the first
 * container and header, later views get those same instances re-added to the new root. Toolbar
 * title changes are written back into title, so the latest title is shown again on the next view
 * creation.
 */
package com.symerex.passobank.Feature.CardApplication.view

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import com.symerex.passobank.Feature.ApplicationEngine.ApplicationEngine
import com.symerex.passobank.Feature.ApplicationEngine.viewmodel.ApplicationViewModel
import com.symerex.passobank.Feature.Core.Base.HostFragment
import com.symerex.passobank.Feature.Core.Enums.ApplicationType
import com.symerex.passobank.R
import com.symerex.passobank.UI.core.extensions.hideKeyboard
import com.symerex.passobank.UI.utils.DialogUtils
import com.google.gson.JsonObject
import com.google.gson.JsonParser

class ApplicationFragment : HostFragment() {

    /**
     * Shown in the toolbar on each view creation, and set by configureForType and
     * updateToolbarTitle.
     */
    var title: String = ""
    var initUrl: String? = ""
    var cardNo: String = ""
    var applicationNo: String = ""
    var hashedOtpId: String = ""
    var type: ApplicationType = ApplicationType.INVALID
    private var applicationEngine: ApplicationEngine? = null
    private var viewModel: ApplicationViewModel? = null
    var cancelApplication = false
    /**
     * Copied into the engine's own init map once, when the engine is created.
     */
    var initDataMap: HashMap<String, String>? = null
    private var formHeader: AppCompatTextView? = null
    /**
     * JSON body sent with the init request; an empty JsonObject is sent when no "init_body"
     * argument was given.
     */
    private var body: JsonObject? = null
    private var rootLayout: LinearLayout? = null

    override fun getLayoutResource(): Int {
        return R.layout.fragment_application
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no arguments, every field keeps its declared default.
        arguments?.let {
            it.getString("init_body")?.let { initBody ->
                body = JsonParser.parseString(initBody) as JsonObject
            }
            initUrl = it.get("INIT_URL") as String?
            type = it.get("APPLICATION_TYPE") as ApplicationType
            cardNo = (it.get("CARD_NO") as String?) ?: ""
            applicationNo = (it.get("APPLICATION_NO") as String?) ?: ""
            hashedOtpId = (it.get("HASHED_OTP_ID") as String?) ?: ""
            cancelApplication = it.getBoolean("CANCEL_APPLICATION", false)
            initDataMap = it.getSerializable("APPLICATION_INIT_DATA") as HashMap<String, String>?
        }

        // Scoped to this fragment, so the same view model instance is returned across
        // configuration changes.
        viewModel = ViewModelProvider(this).get(ApplicationViewModel::class.java)
        viewModel?.cardNo = cardNo
        viewModel?.applicationNo = applicationNo
        viewModel?.cancelApplication = cancelApplication

        // Runs after the arguments are read because PASSOLIG keeps an INIT_URL passed in, while
        // every other type overwrites initUrl.
        configureForType()
    }

    private fun configureForType() {
        when (type) {
            ApplicationType.KDH -> {
                initUrl = "application/initapplication/kdh"
                title = "Kredili Destek Hesabı Başvurusu"
            }
            ApplicationType.PREPAID_TO_DEBIT -> {
                initUrl =  "application/initapplication/debitconversion"
                title = "Banka Kartına Terfi Et"
            }
            ApplicationType.CREDIT -> {
                initUrl =  "application/initapplication/credit"
                title = "Bireysel Kredi Başvurusu"
            }
            ApplicationType.PASSOLIG -> {
                // A passed-in INIT_URL is kept; a null or "" value falls back to the default path.
                if (initUrl.isNullOrEmpty())  initUrl = "application/initapplication/PassoligApplication"
                title = "Passolig Kart Başvurusu"
            }
            ApplicationType.RENEW_CARD_TERM -> {
                initUrl = "application/initapplication/RenewCardTerm"
                title = "Kartını Yenile"
            }
            ApplicationType.INVALID -> {
                // The error is reported and the flow is asked to close; initUrl and title are left
                // unchanged.
                DialogUtils.handleError(
                    context,
                    "Geçersiz başvuru tipi!"
                )
                closeApplication()
            }
        }
    }

    override fun initViewsOnViewCreated(view: View) {
        // Views must be bound first, because clearFocus works on rootLayout.
        loadVariablesIfNull(view)
        clearFocus()
        baseActivity?.backButtonVisibility = View.GONE
        baseActivity?.closeButtonVisibility = View.VISIBLE
        // This may be a title set by updateToolbarTitle during an earlier view, not only the one
        // from configureForType.
        this.setToolbarTitle(title)
    }

    override fun updateToolbarTitle(title: String?) {
        super.updateToolbarTitle(title)
        // Null is stored as "" because title is non-null and is reused on the next view creation.
        this.title = title ?: ""
    }

    /**
     * On first creation the root, container and header are looked up from the new view; on a recreated
     * view the old instances are detached from their previous parent and re-added, so the engine
     * keeps drawing into the same views.
     */
    private fun loadVariablesIfNull(view: View) {
        // A null containerView takes the lookup branch; otherwise the retained views are moved
        // into the new root.
        if (containerView == null) {
            rootLayout = view.findViewById(R.id.fragment_application_main)
            containerView = view.findViewById(R.id.application_container)
            formHeader = view.findViewById(R.id.formHeader)
        } else {
            rootLayout = view.findViewById(R.id.fragment_application_main)
            // Drops the freshly inflated children, so only the retained header and container are
            // shown.
            rootLayout?.removeAllViews()
            // A view may have only one parent; adding it while still attached to the old layout
            // throws IllegalStateException.
            containerView!!.parent?.let {
                (it as ViewGroup).removeView(containerView!!)
            }
            if (formHeader!!.parent != null) {
                (formHeader!!.parent as ViewGroup).removeView(formHeader)
            }
            // The header is added before the container, so it comes first in the new root.
            rootLayout?.addView(formHeader)
            rootLayout?.addView(containerView)
        }

        // Created only once per fragment instance; later views reuse it with the re-added
        // container and header.
        if (this.applicationEngine == null) {
            //Add ApplicationEngine to Container View
            this.applicationEngine =
                ApplicationEngine(
                    requireContext(),
                    type,
                    containerView as ViewGroup,
                    formHeader!!
                )
            if (initDataMap != null) {
                // If the engine's initDataMap is null, the safe call drops this data.
                this.applicationEngine?.initDataMap?.putAll(initDataMap!!)
            }
            applicationEngine?.formHostInterface = this
            applicationEngine?.hashedOtpId = hashedOtpId
            // viewModel is set in onCreate, which runs before the view is created.
            applicationEngine?.initViewModel(this, viewModel!!)

            // Starts the flow; a null initUrl becomes an empty path and a missing body becomes an
            // empty JSON object.
            applicationEngine?.initApplication(initUrl ?: "", body ?: JsonObject())
        }
    }

    override fun clearFocus() {
        // Moving focus to the root takes it away from any input before the keyboard is hidden.
        this.rootLayout?.requestFocus()
        this.rootLayout?.hideKeyboard()
    }
}
