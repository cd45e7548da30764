/*
 * Holds a payment title string as a serializable list item whose recycler type is
 * PAYMENT_TYPE_TITLE.
 */
package com.symerex.passobank.UI.components.ab_payment_info_view.model

import com.symerex.passobank.Feature.Core.Enums.ItemHolderType
import com.symerex.passobank.UI.components.ab_recycler.interfaces.ABTypeInterface

import java.io.Serializable

data class PaymentTitleItem(val titleText: String) : Serializable, ABTypeInterface {
    override fun getRecyclerType() = ItemHolderType.PAYMENT_TYPE_TITLE
}
