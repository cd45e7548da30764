/*
 * Recycler item that reports only the existing-card application group holder type.
 */
package com.symerex.passobank.UI.core.model

import com.symerex.passobank.Feature.Core.Enums.ItemHolderType
import com.symerex.passobank.UI.components.ab_recycler.interfaces.ABTypeInterface

class CardGroupItem : ABTypeInterface {
    override fun getRecyclerType(): Int {
        return ItemHolderType.EXISTING_CARD_APPLICATION_GROUP
    }
}
