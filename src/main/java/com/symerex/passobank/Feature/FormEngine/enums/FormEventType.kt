package com.symerex.passobank.Feature.FormEngine.enums

/** What a form component reports to the engine. */
enum class FormEventType {
    CLICK, CHANGE, CHECK, SELECT
}
