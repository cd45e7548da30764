package com.symerex.passobank.Feature.FormEngine.entities

/** A form field's look, parsed from the JSON text of its MobileElementStyle/CssClass. */
class MobileElementStyle(
    val maxLength: Int? = null,
    val color: String? = null,
    val alignment: String? = null,
    val textStyle: String? = null,
    val groupOrder: Int? = null,
    val weight: Number? = null
)
