package com.symerex.passobank.UI.components.ab_recycler.interfaces;

/** Told when a recycler becomes empty or gets rows again. */
public interface ABRecyclerOperationsListener {
    void onNoDataViewRequired(boolean show);
}
