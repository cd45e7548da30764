package com.symerex.passobank.Feature.Core.interfaces

import com.symerex.passobank.Feature.Core.Enums.SDKResultParameter

/** Collects the results handed to the host when the SDK closes. */
interface SDKResultParameterListener {
    fun setParameter(parameter: SDKResultParameter, value: String)
}
