/*
 * A form field that lets the user pick a delivery address and later writes that choice into
 * request parameters. Setting formValue, directly or through defaultValue, parses a JSON config. A
 * non-TR nationality switches to stadium pickup and loads stadiums. Otherwise the saved addresses
 * plus a free-entry option fill the deliveryAddress picker, and cities are loaded. Responses from
 * the shared CityViewModel state arrive in renderModel, which routes town, stadium and city lists
 * to the right picker. Listeners on the pickers and the text field copy user edits into the
 * selected FormAddress, which generateComponentParameters reads along with the chosen stadium.
 */
package com.symerex.passobank.UI.components

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.symerex.passobank.Feature.CardApplication.viewmodel.CityViewModel
import com.symerex.passobank.Feature.Core.Model.AddressSelectionData
import com.symerex.passobank.Feature.Core.Model.DeliveryPoint
import com.symerex.passobank.Feature.Core.Model.State
import com.symerex.passobank.Feature.FormEngine.entities.AdditionalInfo
import com.symerex.passobank.Feature.FormEngine.entities.FormAddress
import com.symerex.passobank.Feature.FormEngine.entities.MobileElementStyle
import com.symerex.passobank.Feature.FormEngine.entities.RegexItem
import com.symerex.passobank.Feature.FormEngine.entities.TownListResponse
import com.symerex.passobank.Feature.FormEngine.enums.FormEventType
import com.symerex.passobank.Feature.FormEngine.interfaces.FormComponentEventListener
import com.symerex.passobank.Feature.FormEngine.interfaces.FormHostInterface
import com.symerex.passobank.Feature.FormEngine.interfaces.forcomponent.ComponentBaseInterface
import com.symerex.passobank.Feature.FormEngine.interfaces.forcomponent.ComponentCanAddCustomParameter
import com.symerex.passobank.R
import com.symerex.passobank.UI.utils.DialogUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.ab_address_selection.view.*

class ABAddressSelection @JvmOverloads constructor(
    context: Context,
    private val viewModel: CityViewModel,
    private val owner: LifecycleOwner,
    private val hostInterface: FormHostInterface,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), ComponentBaseInterface,
    ComponentCanAddCustomParameter {

    override var componentEventListener: FormComponentEventListener? = null
    override var elementStyle: MobileElementStyle? = null
    // Set only by initAddressesFromConfig. It switches isValid, renderModel and
    // generateComponentParameters between stadium and address modes.
    private var isFromStadium: Boolean = false
    private var isValid: Boolean = false
    override var placeholder: String? = ""
    // Holds the stadiums from the latest getStadiums() response. The stadium picker's codes are
    // their deliveryPointId values.
    private val deliveryPoints = ArrayList<DeliveryPoint>()
    override var formFieldName: String = ""
    override var regexItems: ArrayList<ArrayList<RegexItem>> = ArrayList()
    // Null becomes an empty string, and assigning formValue here reruns initAddressesFromConfig.
    override var defaultValue: String? = ""
        set(value) {
            field = value
            this.formValue = field ?: ""
        }

    // The empty initializer writes the backing field directly, so the setter does not run during
    // construction, when formAddresses, declared below, does not exist yet. Each later assignment
    // reparses the config and rebuilds the pickers.
    override var formValue: String = ""
        set(value) {
            field = value
            initAddressesFromConfig()
        }

    override fun setValid(isValid: Boolean) {
        this.isValid = isValid
    }

    // Stadium mode needs a matched stadium. In address mode, no selection is invalid, any saved
    // address is valid as it is, and the free-entry "D" option needs city, town and address text
    // all filled.
    override fun isValid(): Boolean {
        return if (isFromStadium) {
            getSelectedStadium() != null
        } else {
            if (deliveryAddress.selectedCode.isEmpty()) {
                false
            } else {
                if (deliveryAddress.selectedCode != "D") {
                    true
                } else {
                    city.selectedCode.isNotEmpty() && town.selectedCode.isNotEmpty() && etAddress.formValue.isNotEmpty()
                }
            }
        }
    }

    // Picker entries in display order. Every rebuild ends the list with a free-entry entry, so
    // index 0 always exists for reloadSpinner.
    private val formAddresses = ArrayList<FormAddress>()

    init {
        // Inflation must come first because the synthetic view references used by the listeners
        // resolve against the inflated layout.
        LayoutInflater.from(context)
            .inflate(R.layout.ab_address_selection, this, true)

        initChangeListeners()
        observeViewModel()
        // Until a config arrives, the free-entry option is the only choice.
        formAddresses.add(getOtherAddress())
        reloadSpinner()
    }

    private fun initChangeListeners() {
        deliveryAddress.componentEventListener = (object : FormComponentEventListener {
            override fun onComponentEventTriggered(
                fieldName: String,
                value: String,
                eventType: FormEventType
            ) {
                // The value is the chosen addressType code, which selectItem looks up in
                // formAddresses.
                selectItem(value)
            }
        })

        city.componentEventListener = (object : FormComponentEventListener {
            override fun onComponentEventTriggered(
                fieldName: String,
                value: String,
                eventType: FormEventType
            ) {
                // Only the free-entry address stores picked values, and a new city invalidates its
                // town, so the town is cleared. Towns are fetched on every city change, and the
                // response lands in renderModel.
                if (isOtherSelected()) {
                    getSelectedAddress().cityCode = city.selectedCode
                    getSelectedAddress().cityName = city.selectedValue
                    getSelectedAddress().townCode = ""
                    getSelectedAddress().townName = ""
                    town.clearDataSet()
                }
                viewModel.getTowns(city.selectedCode)
            }
        })

        town.componentEventListener = (object : FormComponentEventListener {
            override fun onComponentEventTriggered(
                fieldName: String,
                value: String,
                eventType: FormEventType
            ) {
                // Saved addresses are not edited here, so only the free-entry entry records the
                // town.
                if (isOtherSelected()) {
                    getSelectedAddress().townCode = town.selectedCode
                    getSelectedAddress().townName = town.selectedValue
                }
            }
        })

        etAddress.addWatcher(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Unlike the city and town listeners, this writes to whichever address is
                // selected, saved ones included. With no match, getSelectedAddress returns a
                // throwaway copy, so the text stays only in the field.
                getSelectedAddress().address = s.toString()
            }
        })

        stadiums.componentEventListener = (object : FormComponentEventListener{
            override fun onComponentEventTriggered(
                fieldName: String,
                value: String,
                eventType: FormEventType,
            ) {
                val selected = getSelectedStadium()
                // When the code matches no loaded stadium, the shown address stays as it was.
                if (selected != null) {
                    stadiumAddress.text = selected.address ?: ""
                }
            }
        })
    }

    private fun observeViewModel() {
        // One observer handles all three request types, so the kind of data carried by Success
        // decides where it goes. Success must carry non-null data.
        viewModel.state.observe(owner, Observer { state ->
            when (state) {
                is State.Loading -> {
                    hostInterface.showProgress()
                }
                is State.Success<*> -> {
                    hostInterface.hideProgress()
                    renderModel(state.data!!)
                }
                is State.Error -> {
                    hostInterface.hideProgress()
                    DialogUtils.handleApiError(context, state.error)
                }
            }
        })
    }

    private fun renderModel(model: Any) {
        if (model is TownListResponse) {
            if (model.townList != null) {
                town.setFormInitialValue(model.townList!!)
            }
        } else if (model is List<*>) {
            // A plain list is told apart only by the current mode: stadiums in stadium mode,
            // cities otherwise.
            if (isFromStadium) {
                // Each getStadiums() response replaces the list that getSelectedStadium searches.
                this.deliveryPoints.clear()
                this.deliveryPoints.addAll(model as ArrayList<DeliveryPoint>)
                val additionalInfo = ArrayList<AdditionalInfo>()
                for (point in this.deliveryPoints) {
                    // The stadium picker uses deliveryPointId as its code, which
                    // getSelectedStadium matches against.
                    additionalInfo.add(AdditionalInfo(point.deliveryPointId, point.name))
                }
                stadiums.setFormInitialValue(additionalInfo)
            } else {
                city.setFormInitialValue(model as ArrayList<AdditionalInfo>)
            }
        }
    }

    private fun selectItem(code: String) {
        // For a code that matches no entry, this is a new entry built from the current city, town
        // and address.
        val formAddress = getFormAddressFromCode(code)

        if (formAddress.addressType == "GN") {
            // Delivery points prefill no address fields
        } else {
            if (!formAddress.cityCode.isNullOrEmpty()) {
                city.formValue = formAddress.cityCode!!
            }
            if (!formAddress.townCode.isNullOrEmpty()) {
                town.formValue = formAddress.townCode!!
            }
            if (!formAddress.address.isNullOrEmpty()) {
                etAddress.formValue = formAddress.address!!
            }
            // The free-entry option unlocks and clears the fields for typing. Any saved address
            // locks them so its prefilled values stay as given.
            if (formAddress.addressType == "D") {
                city.isEnabled = true
                town.isEnabled = true
                etAddress.isEnabled = true

                city.reset()
                town.reset()
                etAddress.reset()
            } else {
                city.isEnabled = false
                town.isEnabled = false
                etAddress.isEnabled = false
            }
        }
    }

    private fun initAddressesFromConfig() {
        // When parsing yields null, the component keeps its current mode and entries.
        val model = Gson().fromJson(this.formValue, AddressSelectionData::class.java)
        if (model != null) {
            // Non-TR nationalities pick up at a stadium delivery point
            isFromStadium = model.nationalityCode != "TR"

            if (isFromStadium) {
                foreignAddressLayout.visibility = View.VISIBLE
                trAddressLayout.visibility = View.GONE

                stadiumDeliveryText.isPicker = true
                stadiumDeliveryText.isEnabled = false
                stadiumDeliveryText.text = "Stadyumdan Teslim Almak İstiyorum"
                stadiumAddress.isEnabled = false

                viewModel.getStadiums()
            } else {
                foreignAddressLayout.visibility = View.GONE
                trAddressLayout.visibility = View.VISIBLE

                if (model.addressList != null) {
                    formAddresses.clear()

                    model.addressList!!.forEach {
                        if (it.addressName.isNullOrEmpty()) {
                            // Only unnamed home or work entries get a default label. Other unnamed
                            // types keep no name.
                            if (it.addressType == "E") {
                                it.addressName = "Ev Adresi"
                            }
                            if (it.addressType == "I") {
                                it.addressName = "İş Adresi"
                            }
                        }
                        // Inserting at index 0 reverses the config order, so the last listed
                        // address is shown first and is preselected by reloadSpinner. For example,
                        // a config of [E, I] gives the picker order I, E, then the free-entry
                        // option.
                        formAddresses.add(0, it)
                    }
                    formAddresses.add(getOtherAddress())
                    reloadSpinner()
                }

                viewModel.getCities()
            }
        }
    }

    private fun getOtherAddress(): FormAddress {
        // Each call returns a new object, so callers can fill it without touching the entry stored
        // in formAddresses.
        return FormAddress("0", "D", "Diğer", "", "", "", "", "", false)
    }

    private fun getOtherSelectedAddress(): FormAddress {
        val other = getOtherAddress()
        other.cityCode = city.selectedCode
        other.cityName = city.selectedValue
        other.townCode = town.selectedCode
        other.townName = town.selectedValue
        other.address = etAddress.text

        return other
    }

    private fun reloadSpinner() {
        val items = ArrayList<AdditionalInfo>()
        formAddresses.forEach {
            items.add(AdditionalInfo(it.addressType, it.addressName))
        }
        deliveryAddress.setFormInitialValue(items)
        // Preselects the first entry. That is the last config address, or the free-entry option
        // when there are none.
        if (formAddresses[0].addressType != null) {
            deliveryAddress.formValue = formAddresses[0].addressType!!
        }
    }

    // Matching is by addressType, so if two entries share a type, the earlier one in formAddresses
    // wins.
    private fun getFormAddressFromCode(code: String): FormAddress {
        formAddresses.forEach {
            if (it.addressType == code) {
                return it
            }
        }
        return getOtherSelectedAddress()
    }

    private fun isOtherSelected(): Boolean {
        return getSelectedAddress().addressType == "D"
    }

    // Each call looks up the picker's current code anew, so the listeners write to the entry
    // selected at that moment.
    private fun getSelectedAddress(): FormAddress {
        return getFormAddressFromCode(deliveryAddress.selectedCode)
    }

    private fun getSelectedStadium(): DeliveryPoint? {
        for (point in deliveryPoints) {

            // An empty selection matches nothing, so it yields null even if a stadium has an empty
            // id.
            if (stadiums.selectedCode.isNotEmpty() && point.deliveryPointId == stadiums.selectedCode) {
                return point
            }
        }
        return null
    }

    override fun reset() {
    }

    override fun generateComponentParameters(parameters: JsonObject) {
        // In stadium mode with no matched stadium, no keys are added at all.
        if (isFromStadium) {
            val selected = getSelectedStadium()

            if (selected != null) {
                parameters.addProperty("addressno", "")
                parameters.addProperty("addresstype", "GN")
                parameters.addProperty("citycode", selected.cityCode ?: "")
                parameters.addProperty("cityname", "")
                parameters.addProperty("towncode", "")
                parameters.addProperty("townname", selected.townName ?: "")
                parameters.addProperty("addressname", "TESLIMAT_NOKTASI")
                parameters.addProperty("address", selected.address ?: "")
                parameters.addProperty("deliverypointid", selected.deliveryPointId ?: "")
                parameters.addProperty("iscontract", "false")
                parameters.addProperty("isdeliveryincluded", "true")
            }
        } else {
            // This is a saved address or the free-entry entry updated by the listeners. With no
            // selection, it is a fresh copy of the current fields.
            val selected = getSelectedAddress()
            parameters.addProperty("addressno", selected.addressNo)
            parameters.addProperty("citycode", selected.cityCode)
            parameters.addProperty("cityname", selected.cityName)
            parameters.addProperty("towncode", selected.townCode)
            parameters.addProperty("townname", selected.townName)
            parameters.addProperty("addressname", selected.addressName)
            parameters.addProperty("addresstype", selected.addressType)
            parameters.addProperty("address", selected.address)
            parameters.addProperty("deliverypointid", "")
            parameters.addProperty("iscontract", "false")
            parameters.addProperty("isdeliveryincluded", "true")
        }
    }
}
