/*
 * Each time it is invoked with no arguments, it reports false to the callback.
 */
package com.symerex.passobank.Security

internal class RejectWithErrorDialogListener(val callback: (Boolean) -> Unit) : () -> Unit
{
    override fun invoke()
    {
        callback(false)
    }
}
