/*
 * A RecyclerView holder that also carries the data-binding object created for its item view, so
 * binders can set variables on it without looking it up again.
 */
package com.norrorel.utils.wordcookies.adapter.binding;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class BindingViewHolder<VDB extends ViewDataBinding> extends RecyclerView.ViewHolder {
    private VDB binding = null;

    public BindingViewHolder(View itemView, VDB binding) {
        super(itemView);
        this.binding = binding;
    }

    public final VDB getBinding() {
        return this.binding;
    }
}
