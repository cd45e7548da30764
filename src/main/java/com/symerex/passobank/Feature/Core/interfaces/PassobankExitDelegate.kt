package com.symerex.passobank.Feature.Core.interfaces

/** An open SDK screen that [com.symerex.passobank.PassoBank.exit] closes. */
interface PassobankExitDelegate {
    fun closeSDKActivity()
}
