/*
 * Generic binder for data-binding layouts: subclasses supply a layout resource and a binding
 * variable id, and each item is assigned to that variable. Creating a holder inflates the layout
 * without attaching it and wraps the view with its binding. Binding casts the holder back to
 * BindingViewHolder, so this binder must only receive holders it created itself.
 */
package com.norrorel.utils.wordcookies.adapter.binding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrorel.utils.wordcookies.adapter.ItemBinder;

public abstract class DataBindingItemBinder<T, VDB extends ViewDataBinding> extends ItemBinder {
    protected abstract int getLayoutRes();

    protected abstract int getVariableId();

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder viewHolder, Object item) {
        bindItem((BindingViewHolder) viewHolder, (T) item);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return inflateViewHolder(inflater, parent);
    }

    protected BindingViewHolder<VDB> inflateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View itemView = inflater.inflate(getLayoutRes(), parent, false);
        return new BindingViewHolder(itemView, DataBindingUtil.bind(itemView));
    }

    protected void bindItem(BindingViewHolder<VDB> viewHolder, T item) {
        VDB binding = viewHolder.getBinding();
        binding.setVariable(getVariableId(), item);
        // Applies the variable at once so the row shows the new item before RecyclerView measures
        // it, instead of waiting for the next frame.
        binding.executePendingBindings();
    }
}
