/*
 * A card as the host's form gives it: the card number and CVV fields, the expiry date ("MM/YY"),
 * the holder's name and the terms box that must be ticked (none when the form has no such box).
 * The date and holder are read both as properties and through getDate()/getCardHolder().
 */
package com.mirovia.turkiye.mp

import android.widget.CompoundButton
import com.mirovia.turkiye.view.MPText

class MPCard(
    val cardNo: MPText,
    val cvv: MPText?,
    @get:JvmName("date") val date: String?,
    @get:JvmName("cardHolder") val cardHolder: String?,
    val checkBox: CompoundButton? = null
) {
    fun getDate(): String? = date

    fun getCardHolder(): String? = cardHolder
}
