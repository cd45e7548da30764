package com.symerex.passobank.UI.components.ab_payment_info_view

import android.view.ViewParent
import android.widget.ScrollView

import com.symerex.passobank.UI.core.extensions.scrollToBottom

internal class ABPaymentInfoViewScrollToBottomClosure1x1(private val parent: ViewParent?) : Runnable {
    override fun run() {
        (parent as ScrollView).scrollToBottom()
    }
}
