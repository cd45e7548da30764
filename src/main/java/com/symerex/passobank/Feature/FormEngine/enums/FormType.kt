package com.symerex.passobank.Feature.FormEngine.enums

/** How a step's groups are laid out: stacked sections or pages side by side. */
enum class FormType(val value: String) {
    ACCORDION("Accordion"), HORIZONTAL("Horizontal")
}
