/*
 * Keeps a RecyclerView, an ABBaseAdapter and the object list handed to that adapter together, so
 * callers change items through this helper and each change is followed by the matching adapter
 * notification. The constructor builds the adapter, sets a vertical LinearLayoutManager and, when
 * the context implements ABRecyclerOperationsListener, uses it for no-data callbacks. A listener
 * set later replaces it. Holder classes and extras go straight to the adapter.
 */
package com.symerex.passobank.UI.components.ab_recycler

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.symerex.passobank.UI.components.ab_recycler.interfaces.ABRecyclerClickListener
import com.symerex.passobank.UI.components.ab_recycler.interfaces.ABRecyclerOperationsListener
import com.symerex.passobank.UI.components.ab_recycler.interfaces.ABTypeInterface
import com.symerex.passobank.UI.components.ab_recycler.interfaces.TouchHelperFunctions

class ABRecyclerHelper(context: Context?, myRecyclerView: RecyclerView) : TouchHelperFunctions {
    /**
     * Set once during construction and not null afterwards, which the `!!` calls below rely on.
     */
    var recycleAdapter: ABBaseAdapter? = null
        private set
    val recyclerView: RecyclerView
    private var touchHandler: TouchHandler? = null
    private var context: Context? = null
    /**
     * Edited in place by every method here and never replaced after construction, because this
     * list instance is what the adapter was given.
     */
    var objectList: MutableList<Any> = ArrayList()
        private set
    private var operationsListener: ABRecyclerOperationsListener? = null

    init {
        this.context = context
        recyclerView = myRecyclerView
        init()
    }

    private fun init() {
        touchHandler = null
        objectList = ArrayList<Any>()
        // Throws if the constructor received a null context.
        recycleAdapter = ABBaseAdapter(context!!, objectList)
        // Must come after the adapter exists, because setOrientation calls into it.
        setOrientation(true)
        if (context is ABRecyclerOperationsListener)
            operationsListener = context as ABRecyclerOperationsListener?
        recyclerView.adapter = recycleAdapter
    }

    fun addExtra(key: String, item: Any) {
        if (recycleAdapter != null) {
            recycleAdapter!!.addExtra(key, item)
        }
    }

    fun setRecyclerClickListener(listener: ABRecyclerClickListener) {
        recycleAdapter!!.setABRecyclerClickListener(listener)
    }

    fun setRecyclerOperationsListener(listener: ABRecyclerOperationsListener) {
        operationsListener = listener
    }

    fun addNewHolder(clazz: Class<out BaseHolder>) {
        recycleAdapter!!.addClass(clazz)
    }

    private fun showNoDataMessage(show: Boolean) {
        if (operationsListener != null)
            operationsListener!!.onNoDataViewRequired(show)
    }

    fun prepare(loadMore: Boolean) {
        showNoDataMessage(false)
    }


    /**
     * By default this replaces the contents, and with withClear false it appends. Either way the
     * whole adapter is refreshed. Null or empty input asks for the no-data view.
     */
    fun insertAll(objects: Collection<ABTypeInterface>?, withClear: Boolean = true) {
        if (withClear)
            objectList.clear()
        if (objects == null || objects.size == 0) {
            showNoDataMessage(true)
        } else {
            showNoDataMessage(false)
            objectList.addAll(objects)
        }
        recycleAdapter!!.notifyDataSetChanged()

    }

    fun insert(item: Any) {
        objectList.add(item)
        // The new item's index is size - 1 after the add, so a list of 3 notifies index 3.
        recycleAdapter!!.notifyItemInserted(objectList.size - 1)
        showNoDataMessage(false)
    }

    fun insert(item: Any, position: Int, scrollToItem: Boolean = false) {
        // Position must be within 0..size, otherwise add throws IndexOutOfBoundsException.
        objectList.add(position, item)
        recycleAdapter!!.notifyItemInserted(position)
        if (scrollToItem) {
            recyclerView.smoothScrollToPosition(position)
        }
        showNoDataMessage(false)
    }

    fun updateItem(position: Int, item: Any) {
        // Only replaces an existing index, and set throws if position is outside the list.
        objectList.set(position, item)
        validateItem(position)
    }

    fun removeItem(position: Int) {
        objectList.removeAt(position)
        recycleAdapter!!.notifyItemRemoved(position)
        // Rebinds items from the removed index onward, because every later item has shifted up by
        // one.
        recycleAdapter!!.notifyItemRangeChanged(position, objectList.size)
        if (objectList.size == 0)
            showNoDataMessage(true)
    }

    fun removeItem(item: Any) {
        // indexOf matches by equals, so for data classes such as PaymentTitleItem the first item
        // with equal fields is removed.
        val index = objectList.indexOf(item)
        if (index > -1) {
            removeItem(index)
        }
        if (objectList.size == 0)
            showNoDataMessage(true)
    }

    /**
     * Redraws one item without changing the list.
     */
    fun validateItem(position: Int) {
        recycleAdapter!!.notifyItemChanged(position)
        if (objectList.size == 0)
            showNoDataMessage(true)
    }

    fun validateItems() {
        recycleAdapter!!.notifyDataSetChanged()
        if (objectList.size == 0)
            showNoDataMessage(true)
    }

    fun setHasFixedSize(hasFixedSize: Boolean) {
        recyclerView.setHasFixedSize(hasFixedSize)
    }

    /**
     * Gives touch-handling code access to the adapter through TouchHelperFunctions.
     */
    override fun onAdapterRequired(): ABBaseAdapter? {
        return recycleAdapter
    }


    /**
     * @param vertical true for a vertical list, false for a horizontal one
     */
    fun setOrientation(vertical: Boolean) {
        // reverseLayout is false, so items run top to bottom or left to right.
        val layoutManager = LinearLayoutManager(context, if (vertical) LinearLayoutManager.VERTICAL else LinearLayoutManager.HORIZONTAL, false)
        recyclerView.layoutManager = layoutManager
        recycleAdapter!!.setOrientation(vertical)
    }

    /**
     * Always requests the no-data view, because the list is empty afterwards.
     */
    fun clear() {
        objectList.clear()
        showNoDataMessage(true)
        recycleAdapter!!.notifyDataSetChanged()
    }



}
