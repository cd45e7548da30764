package com.symerex.passobank.Feature.Core.Model

import com.symerex.passobank.UI.components.ab_recycler.interfaces.ABTypeInterface

/** One row of the card info list: a header (8), a detail (7) or the IBAN row (9). */
class CardInfoListModel(
    val key: String?,
    val value: String?,
    val headerTitle: String?,
    private val type: Int
) : ABTypeInterface {
    override fun getRecyclerType() = type
}
