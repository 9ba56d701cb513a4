/*
 * Shows a list of mixed-type items in a RecyclerView by mapping each item's class to an integer
 * view type through a delegated router, which is a fresh TypeRegistry by default. View types are
 * registry indices, so getItemViewType, onCreateViewHolder and onBindViewHolder all resolve the
 * same binder for a given item. Binders must be registered before the adapter first lays out rows.
 * An item whose class matches nothing registered falls back to index 0.
 */
package com.norrorel.utils.wordcookies.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

public final class MultiTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ListAdapterMarker, TypeRouter {
    private LayoutInflater inflater = null;
    private List<?> items;
    private TypeRouter router = null;

    public MultiTypeAdapter(List<?> items) {
        this(items, new TypeRegistry());
    }

    private MultiTypeAdapter(List<?> items, TypeRouter router) {
        this.items = items;
        this.router = router;
    }

    @Override
    public final int getItemViewType(int position) {
        Object item = this.items.get(position);
        // Null items map to view type 0, and onBindViewHolder skips them, so their holder is
        // created by binder 0 but never bound.
        return item != null ? indexOf(item.getClass()) : 0;
    }

    public final Object getItem(int position) {
        return this.items.get(position);
    }

    public final void setItems(List<?> items) {
        this.items = items;
        // The new list replaces the stored reference, and every row is rebound because no finer
        // change notification is sent.
        notifyDataSetChanged();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater is built once from the first parent's context and reused for every later
        // holder.
        if (this.inflater == null) {
            this.inflater = LayoutInflater.from(parent.getContext());
        }
        return getBinder(viewType).createViewHolder(this.inflater, parent);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = this.items.get(position);
        if (item != null) {
            findBinder(item.getClass()).bindViewHolder(holder, item);
        }
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void register(Class<?> type, ItemBinder binder) {
        this.router.register(type, binder);
    }

    // Unregistered types fall back to view type 0.
    @Override
    public final int indexOf(Class<?> type) {
        int position = this.router.indexOf(type);
        return position < 0 ? 0 : position;
    }

    @Override
    public final ItemBinder getBinder(int type) {
        return this.router.getBinder(type);
    }

    @Override
    public final <T extends ItemBinder> T findBinder(Class<?> type) {
        // This is an unchecked cast to whatever binder subtype the caller expects, so a wrong
        // expectation fails at the caller with a ClassCastException.
        return (T) getBinder(indexOf(type));
    }
}
