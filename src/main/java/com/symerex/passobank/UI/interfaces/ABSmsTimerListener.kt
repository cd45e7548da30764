package com.symerex.passobank.UI.interfaces

/** Told when the SMS code's time runs out. */
interface ABSmsTimerListener {
    fun onFinishTimer()
}
