/*
 * Returns the receiver, except on API 21 and 22, where a context created from an empty
 * Configuration is returned instead.
 */
package com.symerex.passobank.UI.core.extensions

import android.content.Context
import android.content.res.Configuration
import android.os.Build

fun Context.getLollipopFixWebViewContext(): Context {
    var context = this
    if (Build.VERSION.SDK_INT in Build.VERSION_CODES.LOLLIPOP..Build.VERSION_CODES.LOLLIPOP_MR1) {
        context = createConfigurationContext(Configuration())
    }
    return context
}
