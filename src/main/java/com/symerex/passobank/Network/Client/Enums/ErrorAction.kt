package com.symerex.passobank.Network.Client.Enums

/** What the client does on a server error (the error's Action field). */
enum class ErrorAction {
    UnExpected, Register, Token, Login, Otp, Break
}
