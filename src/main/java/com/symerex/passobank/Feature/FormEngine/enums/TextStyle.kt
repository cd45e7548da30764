package com.symerex.passobank.Feature.FormEngine.enums

/** Text weight names of a field's style. */
enum class TextStyle(val value: String) {
    BOLD("bold"), REGULAR("regular"), MEDIUM("medium"), LIGHT("light")
}
