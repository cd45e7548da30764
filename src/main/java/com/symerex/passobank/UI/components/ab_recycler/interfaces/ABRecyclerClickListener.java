package com.symerex.passobank.UI.components.ab_recycler.interfaces;

/** Taps on a recycler row: the item, with its position and a type the row chooses. */
public interface ABRecyclerClickListener {
    void onABRecyclerItemClick(Object item);

    void onABRecyclerItemClick(Object item, int position);

    void onABRecyclerItemClick(Object item, int position, int type);
}
