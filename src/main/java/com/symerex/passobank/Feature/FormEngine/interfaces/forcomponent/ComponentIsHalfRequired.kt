/*
 * Lets a component answer a Boolean half-required state check.
 */
package com.symerex.passobank.Feature.FormEngine.interfaces.forcomponent

interface ComponentIsHalfRequired {
    fun checkHalfRequiredState(): Boolean
}
