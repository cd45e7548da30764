package com.symerex.passobank.UI.components.ab_recycler;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.symerex.passobank.UI.components.ab_recycler.interfaces.ABRecyclerClickListener;

import java.util.HashMap;

/**
 * A recycler row: its layout, the item type it shows, and how it binds an item. Holders are
 * built by {@link ABBaseAdapter} through their (View) constructor.
 */
public abstract class BaseHolder extends RecyclerView.ViewHolder {
    public BaseHolder(@NonNull View itemView) {
        super(itemView);
    }

    public abstract int getLayoutID();

    public abstract int getViewType();

    public abstract void loadItems(Context context, Object item, int position, HashMap<String, Object> extraData, ABRecyclerClickListener listener);
}
