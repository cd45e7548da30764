/*
 * Maps each item to a holder class by view type. addClass builds a throwaway holder to learn its
 * view type and layout id, and stores both under that type. getItemViewType asks the item for its
 * type and falls back to INVALID_ITEM when the item has no type or its type is unregistered.
 * onCreateViewHolder inflates the stored layout and builds the holder by reflection, and
 * onBindViewHolder gives the holder the item, position, shared extras and click listener.
 */
package com.symerex.passobank.UI.components.ab_recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.symerex.passobank.Feature.Core.Enums.ItemHolderType;
import com.symerex.passobank.UI.components.ab_recycler.interfaces.ABRecyclerClickListener;
import com.symerex.passobank.UI.components.ab_recycler.interfaces.ABTypeInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter over mixed items: an item's {@link ABTypeInterface#getRecyclerType()} picks the
 * registered holder with that view type, {@link EmptyHolder} when none matches.
 */
public class ABBaseAdapter extends RecyclerView.Adapter<BaseHolder> {
    private final Context context;
    private final List<Object> items;
    /**
     * Both maps are keyed by view type, so registering a second holder with the same type replaces
     * the first.
     */
    private final HashMap<Integer, Class<? extends BaseHolder>> holderTypes = new HashMap<>();
    private final HashMap<Integer, Integer> layouts = new HashMap<>();
    /**
     * One extras map is passed to every bind, so a value added later reaches rows bound after it.
     */
    private final HashMap<String, Object> extras = new HashMap<>();
    private ABRecyclerClickListener clickListener;
    private boolean vertical = true;

    public ABBaseAdapter(Context context, List<Object> items) {
        this.context = context;
        // The list is kept by reference: callers change it and then notify the adapter.
        this.items = items;
        // Registered before any other holder, so every adapter starts with this fallback holder.
        addClass(EmptyHolder.class);
    }

    public void addExtra(String key, Object value) {
        extras.put(key, value);
    }

    public void setABRecyclerClickListener(ABRecyclerClickListener listener) {
        clickListener = listener;
    }

    public void setOrientation(boolean vertical) {
        this.vertical = vertical;
    }

    /** Registers a holder; a throwaway instance tells its view type and layout. */
    public void addClass(Class<? extends BaseHolder> clazz) {
        // The probe gets a bare View, so getViewType and getLayoutID must not depend on the
        // layout's child views.
        BaseHolder probe = newHolder(clazz, new View(context));
        holderTypes.put(probe.getViewType(), clazz);
        layouts.put(probe.getViewType(), probe.getLayoutID());
    }

    private static BaseHolder newHolder(Class<? extends BaseHolder> clazz, View view) {
        try {
            // Needs a public constructor that takes exactly one View, because getConstructor finds
            // only public constructors.
            return clazz.getConstructor(View.class).newInstance(view);
        } catch (Exception e) {
            // Any reflection failure, including an exception thrown inside the constructor, is
            // rethrown as IllegalArgumentException.
            throw new IllegalArgumentException("Holder without a (View) constructor: " + clazz, e);
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        int type = item instanceof ABTypeInterface ? ((ABTypeInterface) item).getRecyclerType() : ItemHolderType.INVALID_ITEM;
        // For example, an item that returns type 7 when no holder is registered for 7 is treated
        // as INVALID_ITEM.
        return holderTypes.containsKey(type) ? type : ItemHolderType.INVALID_ITEM;
    }

    @NonNull
    @Override
    public BaseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, which returns only registered types or
        // INVALID_ITEM.
        View view = LayoutInflater.from(context).inflate(layouts.get(viewType), parent, false);
        return newHolder(holderTypes.get(viewType), view);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseHolder holder, int position) {
        holder.loadItems(context, items.get(position), position, extras, clickListener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
