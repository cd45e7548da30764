package com.symerex.passobank.UI.components.horizontal_picker

/** Hears a horizontal picker: scrolling started, or an item settled in the middle. */
interface ABPickerListener {
    fun onScrolled()
    fun onItemSelected(item: Any)
}
