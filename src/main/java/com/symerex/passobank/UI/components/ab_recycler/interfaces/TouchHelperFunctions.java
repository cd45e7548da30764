package com.symerex.passobank.UI.components.ab_recycler.interfaces;

import com.symerex.passobank.UI.components.ab_recycler.ABBaseAdapter;

/** Gives a touch helper the adapter whose rows it moves. */
public interface TouchHelperFunctions {
    ABBaseAdapter onAdapterRequired();
}
