/*
 * A true answer triggers a full logout first; either way, the gate's callback receives false.
 */
package com.symerex.passobank.Security

import com.symerex.passobank.Feature.Asq.AsqHelper

internal class FullLoginRequiredListener(
    val callback: (Boolean) -> Unit
) : (Boolean) -> Unit
{
    override fun invoke(shouldLogoff: Boolean)
    {
        if (shouldLogoff)
            AsqHelper.makeFullLogout()

        callback(false)
    }
}
