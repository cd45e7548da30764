package com.symerex.passobank.Feature.FormEngine.enums

/** How a relation's condition is compared with the field's value. */
enum class FormOperatorType(val value: String) {
    EQUAL("Equal"), NOT_EQUAL("NotEqual"), ALWAYS("Always")
}
