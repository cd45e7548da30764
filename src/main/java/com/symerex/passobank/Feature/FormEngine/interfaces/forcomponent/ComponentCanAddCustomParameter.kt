/*
 * Lets a component write its own entries into a given JsonObject of parameters.
 */
package com.symerex.passobank.Feature.FormEngine.interfaces.forcomponent

import com.google.gson.JsonObject

interface ComponentCanAddCustomParameter {
    fun generateComponentParameters(parameters: JsonObject)
}
