package com.symerex.passobank.UI.components.ab_recycler.interfaces;

/** A recycler item: its type picks the holder whose view type matches. */
public interface ABTypeInterface {
    int getRecyclerType();
}
