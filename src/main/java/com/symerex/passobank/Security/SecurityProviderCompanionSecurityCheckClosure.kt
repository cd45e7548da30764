package com.symerex.passobank.Security

internal class SecurityProviderCompanionSecurityCheckClosure(val callback: (Boolean) -> Unit) : () -> Unit
{
    override fun invoke()
    {
        callback(false)
    }
}
