package com.symerex.passobank.Feature.Core.Model

import com.symerex.passobank.UI.components.ab_recycler.interfaces.ABTypeInterface

/** A button row of a list. */
class ButtonModel(val buttonText: String) : ABTypeInterface {
    override fun getRecyclerType() = 16
}
