/*
 * Re-exposes ItemTouchHelper's LEFT and RIGHT swipe flags through a runtime-retained annotation's
 * companion.
 */
package com.symerex.passobank.UI.components.ab_recycler

import androidx.recyclerview.widget.ItemTouchHelper

@Retention(AnnotationRetention.RUNTIME)
annotation class SwipeDirection {
    companion object {
        val LEFT = ItemTouchHelper.LEFT
        val RIGHT = ItemTouchHelper.RIGHT
    }
}
