package com.symerex.passobank.UI.components.ab_payment_info_view

import android.view.ViewParent
import android.widget.ScrollView

import com.symerex.passobank.UI.core.extensions.scrollToBottom

internal class ScrollToBottomRunnable(private val parent: ViewParent?) : Runnable {
    override fun run() {
        (parent as ScrollView).scrollToBottom()
    }
}
