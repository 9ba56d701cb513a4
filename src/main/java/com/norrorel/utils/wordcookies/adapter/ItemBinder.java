/*
 * Defines how one item type is shown in a RecyclerView: one call creates a view holder for that
 * type, and the other fills a holder with one item of type T.
 */
package com.norrorel.utils.wordcookies.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public abstract class ItemBinder<T, V extends RecyclerView.ViewHolder> {
    protected abstract void bindViewHolder(V viewHolder, T item);

    protected abstract V createViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup);
}
