package com.symerex.passobank.Feature.FormEngine.enums

/** What a relation's action does to its target fields (or, without targets, to the form). */
enum class FormActionType(val value: String) {
    SHOW("Show"), HIDE("Hide"), NEXT_STEP("NextStep"), NEXT("Next"), RESET("Reset"), SET_VALUE("SetValue"),
    SET_VALUE_DYNAMIC("SetValueDynamic"), SET_VALUE_WITH_BINDER("SetValueWithBinder"), CUSTOM_METHOD("CustomMethod"),
    ENABLE("Enable"), DISABLE("Disable")
}
