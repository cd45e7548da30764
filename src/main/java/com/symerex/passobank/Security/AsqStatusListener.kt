/*
 * Parses a raw security-question status response into an AsqStatus for the callback. A response
 * that carries an API error code is reported as Closed and is not parsed.
 */
package com.symerex.passobank.Security

import com.symerex.common.data.utils.GsonProvider
import com.symerex.passobank.Feature.Core.Model.AsqStatus
import com.symerex.passobank.Feature.Core.Model.AsqUserStatus
import com.symerex.passobank.UI.core.extensions.hasApiErrorCode

internal class AsqStatusListener(val callback: (AsqStatus) -> Unit) : (String) -> Unit
{
    override fun invoke(response: String)
    {
        if (response.hasApiErrorCode())
        {
            callback(AsqStatus.Closed)
        }
        else
        {
            val userStatus = GsonProvider.gson.fromJson(response, AsqUserStatus::class.java)
            callback(userStatus.asqInfo)
        }
    }
}
