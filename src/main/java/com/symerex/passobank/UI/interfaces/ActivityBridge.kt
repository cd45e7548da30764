package com.symerex.passobank.UI.interfaces

import android.app.Activity

/** Gives helpers the activity they need to start screens for a result. */
interface ActivityBridge {
    fun requireActivity(): Activity
}
