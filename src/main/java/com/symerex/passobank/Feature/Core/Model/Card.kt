/*
 * Holds one card record that Gson fills from JSON keys named in SerializedName, and that also
 * serves as a list row through ABTypeInterface and ICard. Serializable lets the whole record be
 * passed at once. The row type comes from isUnfinishedApplication, which reads isActive and
 * status. The selection flags are UI state that lives only on this object.
 */
package com.symerex.passobank.Feature.Core.Model

import com.symerex.passobank.Feature.Core.Enums.ApplicationStatusType
import com.symerex.passobank.Feature.Core.Enums.CardStatus
import com.symerex.passobank.Feature.Core.Enums.ItemHolderType
import com.symerex.passobank.UI.components.ab_recycler.interfaces.ABTypeInterface
import com.symerex.passobank.UI.core.extensions.convertToDate
import com.symerex.passobank.UI.interfaces.CardType
import com.symerex.passobank.UI.interfaces.ICard
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Date

/**
 * Only maskedCardNo is declared var, so it is the one JSON-backed field that can be changed after
 * parsing.
 */
data class Card(
    @SerializedName("Name")
    val name: String,
    @SerializedName("AccountNo")
    val accountNo: String,
    @SerializedName("ApplicationNo")
    val applicationNo: String,
    @SerializedName("ApplicationStatus")
    val applicationStatus: ApplicationStatusType,
    @SerializedName("Balance")
    val balance: Double,
    @SerializedName("BankClubCode")
    val bankClubCode: String,
    @SerializedName("CardAvailableLimit")
    val cardAvailableLimit: Double,
    @SerializedName("CardLimit")
    val cardLimit: Double,
    @SerializedName("CardNo")
    val cardNo: String,
    @SerializedName("CardStatCode")
    val cardStatCode: String,
    @SerializedName("CardSubStatCode")
    val cardSubStatCode: String,
    @SerializedName("ClubLogo")
    val clubLogo: String,
    @SerializedName("DesfireID")
    val desfireID: String,
    @SerializedName("ExpiryDate")
    val expiryDate: String,
    @SerializedName("ExtIssue")
    val extIssue: String,
    @SerializedName("HasUncompleteApplication")
    val hasUncompleteApplication: String,
    @SerializedName("IsActive")
    val isActive: Boolean,
    @SerializedName("IsCardAvailableForRenewal")
    val isCardAvailableForRenewal: String,
    @SerializedName("IsCardConverted")
    val isCardConverted: String,
    @SerializedName("IsVisaRequired")
    val isVisaRequired: Boolean,
    @SerializedName("KmhLimit")
    val kmhLimit: Double,
    @SerializedName("LastEmboss")
    val lastEmboss: String,
    @SerializedName("LogoCode")
    val logoCode: String,
    @SerializedName("MaskedCardNo")
    var maskedCardNo: String,
    @SerializedName("MinimumPaymentRemaining")
    val minimumPaymentRemaining: Double,
    @SerializedName("PreviousSKT")
    val previousSKT: String,
    @SerializedName("ProductDci")
    val productDci: String,
    @SerializedName("ProductId")
    val productId: String,
    @SerializedName("ProductName")
    val productName: String,
    @SerializedName("ProductSystemClass")
    val productSystemClass: String,
    @SerializedName("ProductType")
    val productType: String,
    @SerializedName("Status")
    val status: CardStatus,
    @SerializedName("StatusMessage")
    val statusMessage: String,
    @SerializedName("VisaAmount")
    val visaAmount: Double,
    @SerializedName("VisaEndDate")
    val visaEndDate: String,
    @SerializedName("VisaLoyaltyAmount")
    val visaLoyaltyAmount: Double,
    @SerializedName("VisaStartDate")
    val visaStartDate: String,
    @SerializedName("VisaStatus")
    val visaStatus: String,
    @SerializedName("VisaTotalAmount")
    val visaTotalAmount: Double,
    @SerializedName("PinCardNo")
    val pinCardNo: String
) : ABTypeInterface,Serializable,ICard{
    // Declared in the class body rather than the constructor, so these flags are left out of
    // equals, hashCode, toString and copy, and a copied card starts unselected.
    override var showSelectionOption: Boolean = false
    override var isSelected: Boolean = false
    // 12: unfinished card application row, 5: regular card row
    override fun getRecyclerType(): Int  =  if(isUnfinishedApplication()) ItemHolderType.EXISTING_CARD_APPLICATION else ItemHolderType.CARD
    // Reports whether visaEndDate lies strictly before the current moment.
    fun isOutDated(): Boolean {
        // If the text cannot be converted, date is null and the check below returns false, so a
        // missing or malformed end date never counts as outdated.
        val date = this.visaEndDate.convertToDate()
        return date!=null && date.time < Date().time
    }

    // Comparing ordinals gives the same result as comparing the enum constants. An inactive card
    // with APPLICATION status is unfinished, while an active card with that same status still gets
    // the regular card row.
    fun isUnfinishedApplication(): Boolean = !this.isActive && (this.status.ordinal == CardStatus.APPLICATION.ordinal || status.ordinal == CardStatus.STOPEDAPPLICATION2.ordinal)
    // Checks only applicationStatus and is not tied to isActive.
    fun isCardAppStatusActive() = this.applicationStatus == ApplicationStatusType.AKTIF

    // Every Card reports PASSOLIG_CARD, whatever its product fields hold.
    override val type: CardType
        get() =  CardType.PASSOLIG_CARD
}
