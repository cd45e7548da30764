/*
 * Callback receiving the string result of a host-run custom method.
 */
package com.symerex.passobank.Feature.FormEngine.interfaces.forcomponent

interface CustomMethodResultListener {
    fun onResult(value: String)
}
