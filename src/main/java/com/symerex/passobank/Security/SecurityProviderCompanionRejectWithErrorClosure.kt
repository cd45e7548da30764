package com.symerex.passobank.Security

internal class SecurityProviderCompanionRejectWithErrorClosure(val callback: (Boolean) -> Unit) : () -> Unit
{
    override fun invoke()
    {
        callback(false)
    }
}
