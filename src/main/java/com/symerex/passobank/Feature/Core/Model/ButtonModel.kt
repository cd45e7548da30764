/*
 * Lets a recycler list include a button row, typed BUTTON, that carries its text.
 */
package com.symerex.passobank.Feature.Core.Model

import com.symerex.passobank.Feature.Core.Enums.ItemHolderType
import com.symerex.passobank.UI.components.ab_recycler.interfaces.ABTypeInterface

/** A button row of a list. */
class ButtonModel(val buttonText: String) : ABTypeInterface {
    override fun getRecyclerType() = ItemHolderType.BUTTON
}
