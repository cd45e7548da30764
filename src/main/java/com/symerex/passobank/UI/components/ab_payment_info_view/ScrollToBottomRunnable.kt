/*
 * Wraps a call to scrollToBottom on a ScrollView as a Runnable that can be handed to post.
 */
package com.symerex.passobank.UI.components.ab_payment_info_view

import android.widget.ScrollView

import com.symerex.passobank.UI.core.extensions.scrollToBottom

internal class ScrollToBottomRunnable(private val scrollView: ScrollView) : Runnable {
    override fun run() {
        scrollView.scrollToBottom()
    }
}
