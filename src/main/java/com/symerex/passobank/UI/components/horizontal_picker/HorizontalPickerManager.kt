/*
 * Wires its own item list, an ABBaseAdapter, a horizontal LinearLayoutManager and a
 * LinearSnapHelper onto the given RecyclerView. On layout changes it pads both sides so that the
 * first and last items can reach the centre. A drag is reported to the listener, and when
 * scrolling stops, the snapped view's position becomes the current item. Taps arrive through its
 * ABRecyclerClickListener methods and go to setSelectedItem, which jumps to the item and reports
 * it after a post. Items get their own rows only for holder classes added through addNewHolder.
 */
package com.symerex.passobank.UI.components.horizontal_picker

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.symerex.passobank.UI.components.ab_recycler.ABBaseAdapter
import com.symerex.passobank.UI.components.ab_recycler.BaseHolder
import com.symerex.passobank.UI.components.ab_recycler.interfaces.ABRecyclerClickListener

/**
 * Turns a RecyclerView into a horizontal picker: items of [itemWidth] snap to the middle, and the
 * item that settles there (after a scroll, a tap or [setSelectedItem]) is reported to the listener.
 */
class HorizontalPickerManager(context: Context, private val recyclerView: RecyclerView, private val itemWidth: Int) :
    ABRecyclerClickListener {
    private val items = ArrayList<Any>()
    private val adapter = ABBaseAdapter(context, items)
    private val layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
    private val snapHelper = LinearSnapHelper()
    private var listener: ABPickerListener? = null
    private var currentPosition = 0

    init {
        adapter.setOrientation(false)
        // Holders can read the width from the extras under ITEM_WIDTH to size each row.
        adapter.addExtra(ITEM_WIDTH, itemWidth)
        adapter.setABRecyclerClickListener(this)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        // Lets items draw inside the side padding, so the neighbours of the centred item stay
        // visible.
        recyclerView.clipToPadding = false
        snapHelper.attachToRecyclerView(recyclerView)
        // the first and last items can reach the middle
        recyclerView.addOnLayoutChangeListener { view, left, _, right, _, _, _, _, _ ->
            val side = maxOf(0, (right - left - itemWidth) / 2)
            // Posted because padding is not changed during layout; the check stops the relayout
            // once the padding matches.
            if (view.paddingLeft != side) view.post { view.setPadding(side, 0, side, 0) }
        }
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
                // A drag tells the listener the choice is in motion, and an idle state picks the
                // view the snap helper centred.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) listener?.onScrolled()
                else if (newState == RecyclerView.SCROLL_STATE_IDLE) snapHelper.findSnapView(layoutManager)?.let {
                    // The snapped view's adapter position becomes current, so getCurrentItem
                    // follows the user's scroll.
                    currentPosition = layoutManager.getPosition(it)
                    // This is reported on every idle state, even when the same item stays centred.
                    items.getOrNull(currentPosition)?.let { item -> listener?.onItemSelected(item) }
                }
            }
        })
    }

    fun addNewHolder(holder: Class<out BaseHolder>) = adapter.addClass(holder)

    fun setPickerListener(listener: ABPickerListener) {
        this.listener = listener
    }

    /** Replaces the items. */
    fun insertAll(list: List<Any>) {
        items.clear()
        items.addAll(list)
        // Moves back to the first item without telling the listener.
        currentPosition = 0
        adapter.notifyDataSetChanged()
    }

    fun getCurrentItem(): Any? = items.getOrNull(currentPosition)

    /** Brings an equal item to the middle; the listener hears it once the current work is done. */
    fun setSelectedItem(item: Any) {
        // indexOf compares with equals, so an equal but distinct object still selects, and an item
        // not in the list is ignored.
        val position = items.indexOf(item)
        if (position < 0) return
        currentPosition = position
        // Offset 0 places the item at the padded start, and the side padding makes that the
        // centre.
        layoutManager.scrollToPositionWithOffset(position, 0)
        // Posted, and the current item is read only when the post runs, so the last of several
        // quick calls is the one reported.
        recyclerView.post { getCurrentItem()?.let { listener?.onItemSelected(it) } }
    }

    override fun onABRecyclerItemClick(item: Any?) {
        item?.let { setSelectedItem(it) }
    }

    /**
     * The position and type are ignored, so only the tapped item matters.
     */
    override fun onABRecyclerItemClick(item: Any?, position: Int) = onABRecyclerItemClick(item)

    override fun onABRecyclerItemClick(item: Any?, position: Int, type: Int) = onABRecyclerItemClick(item)

    companion object {
        const val ITEM_WIDTH = "itemWidth"
    }
}
