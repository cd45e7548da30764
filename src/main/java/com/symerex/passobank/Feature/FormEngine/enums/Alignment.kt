package com.symerex.passobank.Feature.FormEngine.enums

/** Text alignment names of a field's style. */
enum class Alignment(val value: String) {
    CENTER("center"), LEFT("left"), RIGHT("right")
}
