package com.symerex.common.data.models

/** What the caller should do about an error (the server's "action"). */
enum class ErrorAction {
    UnExpected
}
