/*
 * Continues a security-question change after the confirm step. Success leads to asqCollect, and
 * the block error code leads to asqRemoveBlock. Any other failure passes its message back
 * unchanged, and the outer callback gets the last step's result.
 */
package com.symerex.passobank.Security

import com.symerex.passobank.PassoBank.PassoContext

internal class ChangeAsqConfirmListener(private val context: PassoContext, private val callback: (Boolean, String) -> Unit) : ((Boolean, String) -> Unit) {

    override fun invoke(success: Boolean, messageConfirm: String) {

        if (success) {

            SecurityProvider.asqCollect(context) { isSuccess, message ->

                callback(isSuccess, message)

            }

        } else if (messageConfirm == "Auth.ErrorCode.AsqAuthenticationBlock") {

            SecurityProvider.asqRemoveBlock(context) { isSuccess, removeBlockMessage ->

                callback(isSuccess, removeBlockMessage)

            }

        } else {

            callback(false, messageConfirm)

        }

    }

}
