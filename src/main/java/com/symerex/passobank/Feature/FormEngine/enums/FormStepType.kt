package com.symerex.passobank.Feature.FormEngine.enums

/** What the engine does with a step: post its form, call its command, or close the flow. */
enum class FormStepType(val value: String) {
    POST_FORM("PostForm"), CALL_SERVICE("CallService"), CLOSE("Close"), CLOSE_SUCCESS("CloseSuccess"), CLOSE_ERROR("CloseError")
}
