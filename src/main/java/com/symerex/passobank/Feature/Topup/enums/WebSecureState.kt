package com.symerex.passobank.Feature.Topup.enums

/** How the 3-D Secure page ended. */
sealed class WebSecureState {
    class Success : WebSecureState()
    class Error : WebSecureState()
}
