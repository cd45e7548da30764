package com.symerex.passobank.UI.core.extensions

import android.app.Activity

import com.symerex.passobank.UI.PassoContainerActivity

/**
 * PassoContainerActivity ise PassoBank delegate'ini tetiklemeden kapatır, değilse normal finish çağrılır.
 * */
fun Activity?.finishWithoutTriggerPassoBankDelegate() {
    if (this is PassoContainerActivity) {
        finish(false)
    } else {
        this?.finish()
    }
}
