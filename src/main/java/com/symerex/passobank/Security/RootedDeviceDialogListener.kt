/*
 * Reports false to the callback each time it is invoked.
 */
package com.symerex.passobank.Security

internal class RootedDeviceDialogListener(val callback: (Boolean) -> Unit) : () -> Unit
{
    override fun invoke()
    {
        callback(false)
    }
}
