/*
 * A form-engine view that offers a card product chosen by team. It parses its JSON form value into
 * card selection config, passes the team list and default team to the embedded team picker, and
 * fills the texts and information rows from that config. When the picker reports an event, the
 * selected team code is looked up in the team list and then in the product list. The matching
 * product's description, summed price and logo are shown on the card. Setting formValue, directly
 * or through defaultValue, drives the parse, and generateComponentParameters later writes card
 * type, team and product code into the request JSON.
 */
package com.symerex.passobank.UI.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.symerex.passobank.Feature.Core.Model.ApplicationProduct
import com.symerex.passobank.Feature.Core.Model.CardSelectionConfigData
import com.symerex.passobank.Feature.Core.Model.InformationListResponse
import com.symerex.passobank.Feature.FormEngine.entities.AdditionalInfo
import com.symerex.passobank.Feature.FormEngine.entities.MobileElementStyle
import com.symerex.passobank.Feature.FormEngine.entities.RegexItem
import com.symerex.passobank.Feature.FormEngine.enums.FormEventType
import com.symerex.passobank.Feature.FormEngine.interfaces.FormComponentEventListener
import com.symerex.passobank.Feature.FormEngine.interfaces.forcomponent.ComponentBaseInterface
import com.symerex.passobank.Feature.FormEngine.interfaces.forcomponent.ComponentCanAddCustomParameter
import com.symerex.passobank.R
import com.symerex.passobank.UI.core.extensions.convertToMoney
import com.google.gson.Gson
import com.google.gson.JsonObject

class ABCardTypeSelection : LinearLayout, ComponentBaseInterface,
    ComponentCanAddCustomParameter {

    /**
     * All three constructors run the same steps: inflate the layout into this view, look up the
     * child views, set the card to show a name and not be selectable, route picker events to
     * updateSelectedTeam, and load texts. A change to one must be copied to the other two.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.ab_card_type_selection, this, true)
        title = findViewById(R.id.title)
        subTitle = findViewById(R.id.subTitle)
        subTitlePrice = findViewById(R.id.subTitlePrice)
        infoTitle = findViewById(R.id.infoTitle)
        infoText = findViewById(R.id.infoText)
        informationHolder = findViewById(R.id.informationHolder)
        passoCard = findViewById(R.id.passoCard)
        teamPicker = findViewById(R.id.teamPicker)
        passoCard?.setShowCustomerName(true)
        passoCard?.setSelectable(false)

        // The listener ignores field name, value and event type, so any picker event re-reads the
        // selected code.
        teamPicker?.componentEventListener = (object : FormComponentEventListener {
            override fun onComponentEventTriggered(fieldName: String, value: String, eventType: FormEventType) {
                updateSelectedTeam()
            }
        })

        // Property initializers run before this body, so the views found above are not reset to
        // null. cardSelectionData is still null here, so only the built-in texts appear.
        loadTexts()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.ab_card_type_selection, this, true)
        title = findViewById(R.id.title)
        subTitle = findViewById(R.id.subTitle)
        subTitlePrice = findViewById(R.id.subTitlePrice)
        infoTitle = findViewById(R.id.infoTitle)
        infoText = findViewById(R.id.infoText)
        informationHolder = findViewById(R.id.informationHolder)
        passoCard = findViewById(R.id.passoCard)
        teamPicker = findViewById(R.id.teamPicker)
        passoCard?.setShowCustomerName(true)
        passoCard?.setSelectable(false)

        teamPicker?.componentEventListener = (object : FormComponentEventListener {
            override fun onComponentEventTriggered(fieldName: String, value: String, eventType: FormEventType) {
                updateSelectedTeam()
            }
        })

        loadTexts()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(R.layout.ab_card_type_selection, this, true)
        title = findViewById(R.id.title)
        subTitle = findViewById(R.id.subTitle)
        subTitlePrice = findViewById(R.id.subTitlePrice)
        infoTitle = findViewById(R.id.infoTitle)
        infoText = findViewById(R.id.infoText)
        informationHolder = findViewById(R.id.informationHolder)
        passoCard = findViewById(R.id.passoCard)
        teamPicker = findViewById(R.id.teamPicker)
        passoCard?.setShowCustomerName(true)
        passoCard?.setSelectable(false)

        teamPicker?.componentEventListener = (object : FormComponentEventListener {
            override fun onComponentEventTriggered(fieldName: String, value: String, eventType: FormEventType) {
                updateSelectedTeam()
            }
        })

        loadTexts()
    }

    override var placeholder: String? = ""
    override var elementStyle: MobileElementStyle? = null
    private var title: TextView? = null
    private var subTitle: TextView? = null
    private var subTitlePrice: TextView? = null
    private var infoTitle: TextView? = null
    private var infoText: TextView? = null
    private var informationHolder: LinearLayout? = null
    private var passoCard: PassoligCardView? = null
    private var teamPicker: ABListPickerDialog? = null

    override var formFieldName = ""
    override var componentEventListener: FormComponentEventListener? = null
    override var regexItems: ArrayList<ArrayList<RegexItem>> = ArrayList()
    /**
     * Every assignment reparses the config and rebuilds the texts, even if the string is
     * unchanged. The initial "" goes straight to the backing field, so no parse happens at
     * construction.
     */
    override var formValue: String = ""
        set(value) {
            field = value
            initFromConfigData()
        }
    /**
     * formValue is assigned first, so a null default becomes an empty string before the parse
     * runs.
     */
    override var defaultValue: String? = ""
        set(value) {
            formValue = value ?: ""
            field = value
        }
    /**
     * Validation always passes, and setValid has no effect.
     */
    override fun isValid() = true
    override fun setValid(isValid: Boolean) {}

    private var cardSelectionData: CardSelectionConfigData? = null

    /**
     * The row is inflated with informationHolder only for layout params and is not attached; the
     * caller adds it. The when expression maps state true to the check icon and false to the close
     * icon.
     */
    private fun getInformationRow(item: InformationListResponse): LinearLayout {
        val inflater: LayoutInflater = LayoutInflater.from(context)
        val itemView: LinearLayout =
            inflater.inflate(R.layout.ab_information_list_view_item, informationHolder, false) as LinearLayout
        val stateView: ImageView = itemView.findViewById(R.id.stateView)
        val informationLabel: TextView = itemView.findViewById(R.id.informationLabel)
        stateView.setImageResource(
            when (item.state) {
                true -> R.drawable.check
                false -> R.drawable.close
            }
        )
        informationLabel.text = item.description
        return itemView
    }

    /**
     * Each config field that is non-null replaces its default, and a null field keeps the default.
     * Only subTitle, infoTitle and infoText are set here, while title is left to
     * updateSelectedTeam.
     */
    private fun loadTexts() {
        var titleText = "Yıllık Kullanım Bedeli: "
        var infoTitleText = "Yıllık kart aidatı ödemezsiniz."
        var infoTextText = "Hayır, sadece yıllık E-Bilet kullanım bedeli ödersiniz. Ödediğiniz tutar aynı zamanda kulübünüze ve Türk futboluna maddi katkı olarak aktarılır. Bunun dışında kartınızdan yıllık olarak tahsil edilen ilave bir kart aidatı bedeli bulunmamaktadır."
        val informationData = mutableListOf<InformationListResponse>()
        cardSelectionData?.let {
            titleText = it.titleText ?: titleText
            infoTitleText = it.infoTitle ?: infoTitleText
            infoTextText = it.infoText ?: infoTextText
            it.information?.let { infos ->
                informationData.addAll(infos)
            }
        }

        subTitle?.text = titleText
        infoTitle?.text = infoTitleText
        infoText?.text = infoTextText

        // Old rows are cleared first, so repeated calls after each formValue change do not stack
        // duplicates.
        informationHolder?.removeAllViews()
        informationData.forEach {
            val newRow = getInformationRow(it)
            informationHolder?.addView(newRow)
        }
    }

    /**
     * The shown price is amount plus loyaltyAmount, with null counted as 0.0. For example, 100.0
     * and null give 100.0, and 100.0 and 25.0 give 125.0. If no team or product matches, the
     * previous title, price and logo stay unchanged.
     */
    fun updateSelectedTeam() {
        val selectedTeam = getSelectedTeam()
        selectedTeam?.let {
            val product = getProductByTeam(it)
            product?.let { applicationProduct ->
                val amount = (applicationProduct.amount ?: 0.0) + (applicationProduct.loyaltyAmount ?: 0.0)
                title?.text = applicationProduct.description
                subTitlePrice?.text = amount.convertToMoney()
                // The logo is only replaced when the URL is non-empty, so a product without one
                // keeps whatever logo was shown before.
                if (!applicationProduct.logoUrl.isNullOrEmpty()) {
                    passoCard?.changeLogo(applicationProduct.logoUrl!!)
                }
            }
        }
    }

    /**
     * Returns the first team whose code equals the picker's selected code. A null selection
     * becomes "-1", which matches only a team with that exact code.
     */
    private fun getSelectedTeam(): AdditionalInfo? {
        cardSelectionData?.teamList?.let { list ->
            val teamCode = teamPicker?.selectedCode ?: "-1"
            list.forEach {
                if (it.code == teamCode) {
                    return it
                }
            }
        }
        return null
    }

    /**
     * A product qualifies only if all four values match: team code, card type, product code, and
     * the age flag compared with isUnder18(). The first product in list order that qualifies wins.
     */
    private fun getProductByTeam(team: AdditionalInfo): ApplicationProduct? {
        cardSelectionData?.let { configData ->
            configData.productList?.forEach { product ->
                if ((product.team == team.code) &&
                    (product.cardType == configData.cardType) &&
                    (product.productCode == configData.productCode) &&
                    (product.isAgeUnder18 == configData.isUnder18())
                ) {
                    return product
                }
            }
        }

        return null
    }

    private fun initFromConfigData() {
        // Each call replaces the whole config. The picker gets the default team before its list.
        cardSelectionData = Gson().fromJson(formValue, CardSelectionConfigData::class.java)

        cardSelectionData?.let {
            it.team?.let { teamForm ->
                teamPicker?.defaultValue = teamForm
            }
            it.teamList?.let { list ->
                teamPicker?.setFormInitialValue(ArrayList(list))
            }
        }

        // The selected product is not refreshed here, so title and price stay unset until the
        // picker raises an event.
        loadTexts()
    }

    override fun reset() {
        // do nothing!
    }

    /**
     * Missing config or card type falls back to "D", while a missing team or product code is
     * written as an empty string. For example, a null config with no selection yields CardType
     * "D", Team "" and ProductCode "".
     */
    override fun generateComponentParameters(parameters: JsonObject) {
        val selectedTeam = getSelectedTeam()
        val cardType = cardSelectionData?.cardType ?: "D"
        parameters.addProperty("CardType", cardType)
        parameters.addProperty("Team", selectedTeam?.code ?: "")
        parameters.addProperty("ProductCode", cardSelectionData?.productCode ?: "")
    }
}
