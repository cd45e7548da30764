package com.symerex.passobank.Feature.Core.Model

import com.google.gson.annotations.SerializedName
import com.symerex.passobank.Feature.Core.Enums.ItemHolderType
import com.symerex.passobank.UI.components.ab_recycler.interfaces.ABTypeInterface
import com.symerex.passobank.UI.interfaces.CardType
import com.symerex.passobank.UI.interfaces.ICard
import java.io.Serializable

/**
 * A card saved for payments: its masked number, the token paying with it and its first payment's transaction id.
 * Every field has a default so that Gson builds it through the no-argument constructor and the options keep their defaults.
 */
class SavedCardResponse(
    @SerializedName("Success") val success: Boolean = false,
    @SerializedName("MaskedCardNo") val maskedCardNo: String = "",
    @SerializedName("Token") val token: String = "",
    @SerializedName("TransId") val transId: String? = null
) : Serializable, ABTypeInterface, ICard {
    var showRemovingOption: Boolean = true
    override var showSelectionOption: Boolean = false
    override var isSelected: Boolean = false
    override val type: CardType get() = CardType.SAVED_CARD

    override fun getRecyclerType() = ItemHolderType.SAVED_CARD_RESPONSE
}
