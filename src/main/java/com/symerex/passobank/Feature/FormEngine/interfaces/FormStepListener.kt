/*
 * Declares step control: advance with an optional JSON body, or repeat the last step.
 */
package com.symerex.passobank.Feature.FormEngine.interfaces

import com.google.gson.JsonObject

interface FormStepListener {
    fun goNextStep(body : JsonObject = JsonObject())

    fun repeatLastStep()
}
