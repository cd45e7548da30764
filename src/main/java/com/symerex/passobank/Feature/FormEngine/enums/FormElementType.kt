package com.symerex.passobank.Feature.FormEngine.enums

/** A form field's MobilElement: the component HostFragment draws for it (inputs as in Core/Enums/Field). */
enum class FormElementType(val value: String) {
    TEXT("text"), TEXT_V2("textv2"), UPPER_TEXT("uppertext"), DISABLED_TEXT("disabledText"), NUMBER("number"),
    SELECT("select"), CHECKBOX("checkbox"), LABEL("label"),
    HORIZONTAL_GROUP("horizontalgroup"), PARAMETER("parameter"), BUTTON("button"),
    OBSALIO_EVENT("obsalioevent"), INITIAL_MESSAGE("initialmessage"), FORM_HEADER("formheader"),
    SMS("sms"), WEB_VIEW("webview"), CARD_TYPE_SELECTION("cardtypeselection"), ADDRESS_PRICE("addressprice"),
    ADDRESS_SELECTION("addressselection"), CREDIT_AMOUNT_FIXED("creditamountfixed"), PHOTO("photo");

    companion object {
        /** Field's other versions of the checkbox and the select are the same components. */
        fun from(value: String) = values().firstOrNull { it.value == value }
            ?: when (value) { "checkboxv1", "checkboxv2" -> CHECKBOX; "selectv1", "selectv2" -> SELECT; else -> null }
    }
}
