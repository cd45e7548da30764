/*
 * An ItemTouchHelper callback that allows swiping left only and no dragging. After a swipe, the
 * row's adapter position goes to the given lambda, which then has to remove or restore the row in
 * the adapter.
 */
package com.symerex.passobank.Feature.Qr.swipe

import android.content.Context
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/** Swiping a row left removes it: [onSwiped] is told its position. */
class SwipeController(private val context: Context, private val onSwiped: (position: Int) -> Unit) : ItemTouchHelper.Callback() {

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        makeMovementFlags(0, ItemTouchHelper.LEFT)

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        onSwiped(viewHolder.adapterPosition)
    }
}
