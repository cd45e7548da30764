/*
 * Forwards the block-removal result and its message unchanged to the outer callback, ending that
 * branch of a security-question change.
 */
package com.symerex.passobank.Security

import com.symerex.passobank.PassoBank.PassoContext

internal class ChangeAsqRemoveBlockListener(private val context: PassoContext, val callback: (Boolean, String) -> Unit) : ((Boolean, String) -> Unit) {

    override fun invoke(success: Boolean, messageRemoveBlock: String) {

        callback(success, messageRemoveBlock)

    }

}
